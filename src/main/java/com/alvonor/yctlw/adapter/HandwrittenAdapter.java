/*
 * Binds each string of the list into the text view word_signature_adapter_tv of the row layout
 * passed in; BaseQuickAdapter handles inflating and recycling the rows.
 */
package com.alvonor.yctlw.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;

import java.util.List;

//词语手写题签名列表
public class HandwrittenAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public HandwrittenAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.word_signature_adapter_tv, item);
    }
}
