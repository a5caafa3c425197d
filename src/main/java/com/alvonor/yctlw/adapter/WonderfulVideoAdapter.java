/*
 * Holds Integer items for a fixed layout but binds nothing per item, so each row shows its layout
 * exactly as inflated.
 */
package com.alvonor.yctlw.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class WonderfulVideoAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public WonderfulVideoAdapter(int layoutResId, List<Integer> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {

    }
}
