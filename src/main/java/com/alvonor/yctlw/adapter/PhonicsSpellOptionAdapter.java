/*
 * Binds each option string to item_name_tv, one row per string, with no selection or result state.
 */
package com.alvonor.yctlw.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;

import java.util.List;

/**
 * 拼读测试选项适配器
 */
public class PhonicsSpellOptionAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public PhonicsSpellOptionAdapter(@Nullable List<String> data) {
        super(R.layout.phonics_spell_option_adapter, data);
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.item_name_tv, item);
    }
}
