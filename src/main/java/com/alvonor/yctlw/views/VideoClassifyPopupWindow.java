/*
 * Drop-down popup that lists grade categories in a flow layout, with one entry marked as selected.
 * The constructor inflates the layout, binds the recycler through ButterKnife, configures the
 * window and then attaches the adapter. A tapped item is reported through the OnItemClick
 * callback, marked as selected, and the popup closes. setSelectPosition lets the owner move the
 * highlight from outside.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import butterknife.ButterKnife;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.VideoClassifyAdapter;
import com.alvonor.yctlw.gson.GradeGson;
import com.alvonor.yctlw.utils.SpaceItemDecoration2;

import java.util.List;

public class VideoClassifyPopupWindow extends PopupWindow {
    private View gradeMenu;
    /**
     * Package-private so the binding class in this package can assign it; it stays null until
     * ButterKnife.bind runs.
     */
    RecyclerView videoClassifyPopupWindowRecycler;
    private VideoClassifyAdapter classifyAdapter;
    private int selectPosition;

    private OnItemClick onItemClick;


    public VideoClassifyPopupWindow(Context context, List<GradeGson> list,int selectPosition) {
        LayoutInflater inflater = (LayoutInflater) context

                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gradeMenu=inflater.inflate(R.layout.video_classify_popup_window, null);
        // Has to come before any use of the recycler below, because bind is what assigns that
        // field.
        ButterKnife.bind(this,gradeMenu);
        this.selectPosition=selectPosition;
        setPopup();
        classifyAdapter=new VideoClassifyAdapter(R.layout.video_classify_item,list,selectPosition,
                context);
        FlowLayoutManager manager=new FlowLayoutManager();
        // A 3 dp gap converted to pixels and truncated by the cast: at density 2.75 that is 8.25,
        // stored as 8.
        videoClassifyPopupWindowRecycler.addItemDecoration(new SpaceItemDecoration2((int) TypedValue.
                applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, context.getResources().getDisplayMetrics())));
        videoClassifyPopupWindowRecycler.setLayoutManager(manager);
        videoClassifyPopupWindowRecycler.setAdapter(classifyAdapter);
        // Without a registered callback the tap only dismisses, and the adapter keeps its
        // highlight on the old item.
        classifyAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (onItemClick!=null){
                onItemClick.onItemClick(position);
                classifyAdapter.setSelectPosition(position);
            }
            dismiss();
        });

    }

    private void setPopup() {
        this.setContentView(gradeMenu);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(false);
        this.setAnimationStyle(R.style.AnimTopMiddle);
        this.setOutsideTouchable(true);
    }
    /**
     * Anchors the popup directly below the given view with no offset.
     */
    public void show(View view){
        showAsDropDown(view,0,0);
    }
    public interface OnItemClick{
        void onItemClick(int position);
    }

    public void setSureCallBack(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Keeps the field and the adapter in step; the adapter already exists, because the constructor
     * creates it.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        classifyAdapter.setSelectPosition(selectPosition);
    }
}
