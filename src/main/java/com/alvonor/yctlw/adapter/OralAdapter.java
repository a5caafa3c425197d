/*
 * Binds a list of strings through BaseQuickAdapter and colours the item at one stored position
 * differently from the rest. The delete and update buttons are registered as child clicks, so the
 * host's item-child-click listener receives them.
 */
package com.alvonor.yctlw.adapter;

import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;

import java.util.List;

public class OralAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private int position;
    public OralAdapter(int layoutResId, List<String> data,int position) {
        super(layoutResId, data);
        this.position=position;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.oral_item_value_bt,item);
        // Compares against the layout position. With a header present, that value may differ from
        // the data index.
        if (position == helper.getLayoutPosition()){
            helper.setTextColor(R.id.oral_item_value_bt,ContextCompat.getColor(mContext,R.color.title_bar_bg_color));
        }else {
            helper.setTextColor(R.id.oral_item_value_bt,ContextCompat.getColor(mContext,R.color.A2));
        }
        // Registration only marks these views as clickable children, and the handling happens in
        // the host's child-click listener.
        helper.addOnClickListener(R.id.oral_item_delete_bt).addOnClickListener(R.id.oral_item_update_bt);
    }

    /**
     * Does not redraw by itself, so the caller must notify the adapter for the highlight to move.
     */
    public void setPosition(int position) {
        this.position = position;
    }

}
