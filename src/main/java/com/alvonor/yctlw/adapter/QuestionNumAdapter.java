/*
 * Shows a numbered circle per question, labelled by position plus one rather than by the item
 * value. Each circle is styled from its Integer state code unless it is the selected one.
 */
package com.alvonor.yctlw.adapter;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;

/**
 * 题目数字adapter
 */
public class QuestionNumAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public int selectedPosition;

    public QuestionNumAdapter(int selectedPosition) {
        super(R.layout.item_question_num);
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Integer item) {
        helper.setText(R.id.tv_num, (helper.getLayoutPosition() + 1) + "");

        // Selection is checked first, so the selected question always shows the 00aef0 circle with
        // white text, whatever its state code.
        if (selectedPosition == helper.getLayoutPosition()) {
            helper.setBackgroundRes(R.id.tv_num, R.drawable.shape_bg_00aef0_circle);
            helper.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, R.color.white));
        } else if (item == -1) {
            helper.setBackgroundRes(R.id.tv_num, R.drawable.shape_bg_cecece_circle);
            helper.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, R.color.color_171717));
        } else if (item == 0) {
            helper.setBackgroundRes(R.id.tv_num, R.drawable.shape_bg_70d912_circle);
            helper.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, R.color.white));
        } else if (item == 1) {
            helper.setBackgroundRes(R.id.tv_num, R.drawable.shape_bg_f7633c_circle);
            helper.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, R.color.white));
        }

    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }
}
