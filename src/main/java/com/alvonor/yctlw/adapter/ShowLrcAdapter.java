/*
 * Fills show_lrc_tv in each row with an LrcTimeItem's content turned into styled text by
 * Utils.getSpanned. BaseQuickAdapter handles inflating the given layout and reusing holders.
 */
package com.alvonor.yctlw.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.lrc.LrcTimeItem;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class ShowLrcAdapter extends BaseQuickAdapter<LrcTimeItem, BaseViewHolder> {

    public ShowLrcAdapter(@LayoutRes int layoutResId, @Nullable List<LrcTimeItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LrcTimeItem item) {
        helper.setText(R.id.show_lrc_tv, Utils.getSpanned(item.content));
    }
}
