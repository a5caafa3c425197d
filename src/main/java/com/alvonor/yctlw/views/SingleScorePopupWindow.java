/*
 * Full-width drop-down popup for picking one date name and one group, each from a three-column
 * grid. The current picks live in nameSelectPosition and groupSelectPosition. Item clicks update
 * them and tell the matching adapter, the sure button hands both to the SureCallBack and closes,
 * and cancel just closes. The adapters start with null data and receive their lists only in show,
 * so show is how the popup must be opened. The fields are not reset on cancel or between shows, so
 * a pick made and then cancelled is still the starting selection the next time.
 */
package com.alvonor.yctlw.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SingleScoreGroupRecylerAdapter;
import com.alvonor.yctlw.adapter.SingleScoreNameRecylerAdapter;
import com.alvonor.yctlw.interances.OnRecylerViewItemClickListener;
import com.alvonor.yctlw.utils.GroupUtil;
import com.alvonor.yctlw.utils.SpaceItemDecoration;

import java.util.List;

/**
 * 选择日期和群的pop
 *
 */
public class SingleScorePopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * view部分
     */
    private LayoutInflater inflater = null;
    /**
     * Root view inflated from grade_pop with no parent; setPopup makes it the popup's content.
     */
    private View gradeMenu;
    private Button cancel;
    private Button sure;
    /**
     * Selected positions; they start from the constructor values and are what show and the sure
     * callback use.
     */
    private int nameSelectPosition,groupSelectPosition;
    private RecyclerView pressRecyclerView;
    private RecyclerView gradeRecyclerView;
    private String[] names;
    private List<GroupUtil> groupUtils;
    private SureCallBack sureCallBack;
    private Context context;
    private SingleScoreGroupRecylerAdapter groupRecylerAdapter;
    private SingleScoreNameRecylerAdapter nameRecylerAdapter;

    /**
     * 自定义pop
     *
     * @param context
     */
    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    public SingleScorePopupWindow(Context context, int nameSelectPosition, int groupSelectPosition) {

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gradeMenu = inflater.inflate(R.layout.grade_pop, null);
        this.context = context;
        this.nameSelectPosition = nameSelectPosition;
        this.groupSelectPosition = groupSelectPosition;
        initView();
        setPopup();
        // The grade grid shows the date names and the press grid shows the groups.
        gradeRecyclerView.setAdapter(nameRecylerAdapter);
        pressRecyclerView.setAdapter(groupRecylerAdapter);
    }

    private void initView(){
        cancel = (Button) gradeMenu.findViewById(R.id.grade_pop_cancel);
        sure = (Button) gradeMenu.findViewById(R.id.grade_pop_sure);

        TextView tv1, tv2;
        tv1 = (TextView) gradeMenu.findViewById(R.id.pop_name1);
        tv2 = (TextView) gradeMenu.findViewById(R.id.pop_name2);

        tv1.setText("日期");
        tv2.setText("群");

        gradeMenu.findViewById(R.id.pop_view);

        pressRecyclerView = (RecyclerView) gradeMenu.findViewById(R.id.press_recycler);
        // Both grids use three columns and the same item decoration.
        pressRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        //添加间距
        pressRecyclerView.addItemDecoration(new SpaceItemDecoration(3, 20, false));

        gradeRecyclerView = (RecyclerView) gradeMenu.findViewById(R.id.grade_recycler);
        gradeRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        gradeRecyclerView.addItemDecoration(new SpaceItemDecoration(3, 20, false));

        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
        nameRecylerAdapter = new SingleScoreNameRecylerAdapter(context,nameSelectPosition,null);
        // A click moves the name selection and passes it back to the adapter so it can redraw the
        // highlight; nothing reaches the callback until sure is pressed.
        nameRecylerAdapter.setOnItemClickLitener(new OnRecylerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                nameSelectPosition = position;
                nameRecylerAdapter.initData(nameSelectPosition);
            }
        });

        groupRecylerAdapter = new SingleScoreGroupRecylerAdapter(context,groupSelectPosition,null);
        groupRecylerAdapter.setOnItemClickLitener(new OnRecylerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                groupSelectPosition = position;
                groupRecylerAdapter.initData(position);
            }
        });

    }

    /**
     * 设置PopupWindow
     */
    private void setPopup() {
        setContentView(gradeMenu);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable and not set to close on outside touches, so the user closes it with the
        // sure or cancel buttons.
        setFocusable(false);
        setAnimationStyle(R.style.AnimTopMiddle);
        setOutsideTouchable(false);
    }

    @Override
    public void onClick (View view){
        if(view == sure){
            // Without a callback, the sure button still closes the popup and the chosen positions
            // simply stay in the fields.
            if(sureCallBack != null){
                sureCallBack.sureListener(nameSelectPosition,groupSelectPosition);
            }
            dismiss();
        }else if(view == cancel){
            dismiss();
        }
    }

    public void show(View view, String[] names, List<GroupUtil> groupUtils){
        this.names = names;
        this.groupUtils = groupUtils;
        // Each adapter gets its list together with the stored selection; for example, a name
        // picked at 2 before a cancel is still highlighted at 2 here.
        nameRecylerAdapter.initData(names,nameSelectPosition);
        groupRecylerAdapter.initData(groupUtils,groupSelectPosition);
        // Anchored just below view with no x or y offset.
        showAsDropDown(view,0,0);
    }

    public void setSureCallBack(SureCallBack sureCallBack) {
        this.sureCallBack = sureCallBack;
    }

    /**
     * Receives the two chosen positions, name first, when sure is pressed.
     */
    public interface SureCallBack{
        void sureListener(int namePosition,int groupPosition);
    }
}
