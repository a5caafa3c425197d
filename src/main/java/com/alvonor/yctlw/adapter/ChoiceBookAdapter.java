/*
 * Renders a list of names where exactly one row, chosen by index, is drawn as selected with a
 * white-on-filled style and the rest in the unselected style. The index starts at 0, so the first
 * row is selected until setPosition is called. setPosition stores the new index and redraws every
 * row so the old selection is cleared.
 */
package com.alvonor.yctlw.adapter;

import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;

import java.util.List;

public class ChoiceBookAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    /**
     * Index of the selected row, compared with each row's layout position; defaults to 0.
     */
    private int position;

    public ChoiceBookAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.item_name_tv,item);
        // Both background and text colour are set in each branch so recycled rows lose a previous
        // selection.
        if (helper.getLayoutPosition() == position){
            helper.setBackgroundRes(R.id.item_name_tv,R.drawable.s21b0ff_shape);
            helper.setTextColor(R.id.item_name_tv,ContextCompat.getColor(mContext,R.color.white));
        }else {
            helper.setBackgroundRes(R.id.item_name_tv,R.drawable.s21b0ff_eeeeee_shape);
            helper.setTextColor(R.id.item_name_tv,ContextCompat.getColor(mContext,R.color.S5F6371));
        }
    }

    /**
     * Redraws all rows, because both the newly selected row and the old one need restyling.
     */
    public void setPosition(int position) {
        this.position = position;
        notifyDataSetChanged();
    }
}
