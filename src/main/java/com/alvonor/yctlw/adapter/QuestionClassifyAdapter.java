/*
 * Lists category names and marks one selected row: the row whose layout position equals
 * selectedPosition shows the circle icon and color_02A6E4 text, and every other row hides the icon
 * and uses color_171717.
 */
package com.alvonor.yctlw.adapter;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;

/**
 * 题目分类adapter
 */
public class QuestionClassifyAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public int selectedPosition = 0;

    /**
     * No list is passed in, so rows come from data supplied later, for example through setNewData.
     */
    public QuestionClassifyAdapter() {
        super(R.layout.item_question_classify);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_name, item);
        helper.setVisible(R.id.iv_circle, selectedPosition == helper.getLayoutPosition());
        helper.setTextColor(R.id.tv_name, selectedPosition == helper.getLayoutPosition() ?
                ContextCompat.getColor(mContext, R.color.color_02A6E4) : ContextCompat.getColor(mContext, R.color.color_171717));
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }
}
