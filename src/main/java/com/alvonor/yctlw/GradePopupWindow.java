/*
 * Shows a drop-down popup with two three-column grids, one for grades and one for presses, with a
 * confirm button and a cancel button. show loads the grade list and the current selection, and it
 * picks the press list that belongs to the selected grade. Tapping a grade replaces the press grid
 * with that grade's children, and tapping a press records its name and id. Confirm passes the four
 * current values to SureCallBack and dismisses the popup, while cancel only dismisses it. The item
 * click handlers index into pressGsons and pressUtilses, which show sets, so show must run before
 * any tap.
 */
package com.alvonor.yctlw;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alvonor.yctlw.adapter.GradeRecylerAdapter;
import com.alvonor.yctlw.adapter.PressRecylerAdapter;
import com.alvonor.yctlw.gson.PressGson;
import com.alvonor.yctlw.interances.OnRecylerViewItemClickListener;
import com.alvonor.yctlw.utils.PressUtils;
import com.alvonor.yctlw.utils.SpaceItemDecoration;
import com.alvonor.yctlw.views.MaxHeightRecyclerView;

import java.util.ArrayList;

public class GradePopupWindow extends PopupWindow implements View.OnClickListener {
    private LayoutInflater inflater = null;
    private View gradeMenu;//菜单
    private Context context;
    private MaxHeightRecyclerView pressRecyclerView;
    private MaxHeightRecyclerView gradeRecyclerView;
    private ArrayList<PressUtils>pressUtilses;
    private GradeRecylerAdapter gradeRecylerAdapter;
    private PressRecylerAdapter pressRecylerAdapter;
    private String gradeName;
    private String gradeId;
    private String pressId;
    private String pressName;
    private Button cancel;
    private Button sure;
    private ArrayList<PressGson>pressGsons;
   private SureCallBack sureCallBack;

    public GradePopupWindow( Context context,String gradeId,String pressId) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gradeMenu = inflater.inflate(R.layout.grade_pop, null);
        this.context = context;
        this.pressId=pressId;
        this.gradeId=gradeId;
        initView();
        setPopup();
        // Both adapters are created inside initView, so they can only be attached after it has
        // run.
        gradeRecyclerView.setAdapter(gradeRecylerAdapter);
        pressRecyclerView.setAdapter(pressRecylerAdapter);
    }

    private void initView() {
        cancel=(Button)gradeMenu.findViewById(R.id.grade_pop_cancel);
        sure=(Button)gradeMenu.findViewById(R.id.grade_pop_sure);
        gradeMenu.findViewById(R.id.pop_view);
        pressRecyclerView = (MaxHeightRecyclerView) gradeMenu.findViewById(R.id.press_recycler);
        pressRecyclerView.setLayoutManager(new GridLayoutManager(context,3));
        pressRecyclerView.addItemDecoration(new SpaceItemDecoration(3, 20, false));
        gradeRecyclerView = (MaxHeightRecyclerView) gradeMenu.findViewById(R.id.grade_recycler);
        gradeRecyclerView.setLayoutManager(new GridLayoutManager(context,3));
        gradeRecyclerView.addItemDecoration(new SpaceItemDecoration(3, 20, false));
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
        // Both adapters start with no data and are filled by show.
        gradeRecylerAdapter=new GradeRecylerAdapter(context,gradeId,null);
        gradeRecylerAdapter.setOnItemClickLitener(new OnRecylerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes pressGsons, the same list that was passed to the grade
                // adapter, so the row tapped and the record read always match.
                gradeName=pressGsons.get(position).catname;
                gradeId=pressGsons.get(position).cid;
                pressUtilses=pressGsons.get(position).child;
                // The grade data is passed again with the new id so the adapter can mark the
                // tapped grade, while the current pressId is passed to the press grid unchanged.
                gradeRecylerAdapter.initData(pressGsons,gradeId);
                pressRecylerAdapter.initData(pressUtilses,pressId);
            }
        });
        pressRecylerAdapter=new PressRecylerAdapter(context,gradeId,null);
        pressRecylerAdapter.setOnItemClickLitener(new OnRecylerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                pressName=pressUtilses.get(position).catname;
                pressId=pressUtilses.get(position).cid;
                // Passing the same list with the new id re-marks the selected press.
                pressRecylerAdapter.initData(pressUtilses,pressId);
            }
        });

    }

    private void setPopup() {
        setContentView(gradeMenu);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup does not take focus, and touches outside it do not close it, so it stays open
        // until one of the buttons or a caller dismisses it.
        setFocusable(false);
        setAnimationStyle(R.style.AnimTopMiddle);
        setOutsideTouchable(false);
    }


    @Override
    public void onClick(View v) {
        // The buttons are matched by identity against the two views found in initView.
        if(v==sure){
            if(sureCallBack!=null){
                // The values passed are whatever show or the last taps set, and the callback is
                // optional.
                sureCallBack.sureListener(gradeName,pressName,gradeId,pressId);
            }
            dismiss();
        }else if(v==cancel){
            dismiss();
        }
    }
    public void show(View parent, ArrayList<PressGson> pressGsons, String gradeName, String pressName, String gradeId, String pressId){
        this.pressGsons=pressGsons;
        this.gradeName=gradeName;
        this.pressName=pressName;
        // With no grade id, the first grade and its first press are chosen, so pressGsons and that
        // grade's child list must both be non-empty.
        if (TextUtils.isEmpty(gradeId)) {
            gradeId = pressGsons.get(0).cid;
            pressId=pressGsons.get(0).child.get(0).cid;
        }
        this.pressId=pressId;
        this.gradeId=gradeId;
        gradeRecylerAdapter.initData(pressGsons,gradeId);
        // Every grade is checked. If none matches gradeId, the press grid keeps its earlier data;
        // if several match, the last match wins.
        for (PressGson pressGson:pressGsons){
            if (gradeId.equals(pressGson.cid)) {
                pressUtilses = pressGson.child;
                pressRecylerAdapter.initData(pressGson.child,pressId);
            }
        }
        // Anchors the popup just below the parent view's bottom-left corner, with no offset.
        showAsDropDown(parent,0,0);
    }

    public void setSureCallBack(SureCallBack sureCallBack) {
        this.sureCallBack = sureCallBack;
    }
    public interface SureCallBack{
        void sureListener(String gradeName,String pressName,String gradeId, String pressId);
    }


}
