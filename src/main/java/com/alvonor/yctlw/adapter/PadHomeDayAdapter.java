/*
 * Renders each day string in day_tv and highlights one selected row. setSelectedPosition stores
 * the index and redraws every row. convert then compares each row's layout position with that
 * index to choose either white text on the rounded shape or dark grey text with no background.
 */
package com.alvonor.yctlw.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;

import java.util.List;

public class PadHomeDayAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * A value outside the list range highlights no row.
     */
    public int selectedPosition = 0;//默认选中第一个

    public PadHomeDayAdapter(@Nullable List<String> data) {
        super(R.layout.adapter_pad_home_day, data);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        if (selectedPosition == helper.getLayoutPosition()) {
            helper.setTextColor(R.id.day_tv, ContextCompat.getColor(mContext, R.color.white));
            helper.setBackgroundRes(R.id.day_tv, R.drawable.pad_home_day_adapter_shape);
        } else {
            helper.setTextColor(R.id.day_tv, ContextCompat.getColor(mContext, R.color.gray_333333));
            // Resource id 0 clears any background that a recycled view may still carry from a
            // selected row.
            helper.setBackgroundRes(R.id.day_tv, 0);
        }
        helper.setText(R.id.day_tv, item);
    }
}
