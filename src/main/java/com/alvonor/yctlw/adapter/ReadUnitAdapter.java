/*
 * Shows unit numbers as 1-based positions, drawing the unit equal to rId as filled with white text
 * and every other unit in the outlined style.
 */
package com.alvonor.yctlw.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;

import java.util.List;

public class ReadUnitAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private String rId;

    public ReadUnitAdapter(int layoutResId, List<String> data, String rId) {
        super(layoutResId, data);
        this.rId = rId;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView unitNumTv = helper.getView(R.id.unit_num_tv);
        // Selection compares the item string with rId; a null rId leaves every unit unselected.
        if (item.equals(rId)) {
            unitNumTv.setBackground(ContextCompat.getDrawable(mContext, R.drawable.s21b0ff_shape));
            unitNumTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else {
            unitNumTv.setBackground(ContextCompat.getDrawable(mContext, R.drawable.s21b0ff_eeeeee_shape));
            unitNumTv.setTextColor(ContextCompat.getColor(mContext, R.color.A2));
        }
        // The label is the row position plus one, not the item's own value.
        unitNumTv.setText(String.valueOf(helper.getLayoutPosition() + 1));
    }

    /**
     * Does not redraw, so the caller must notify the adapter for the new selection to show.
     */
    public void setrId(String rId) {
        this.rId = rId;
    }
}
