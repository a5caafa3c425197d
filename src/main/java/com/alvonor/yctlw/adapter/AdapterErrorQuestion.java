/*
 * Shows each string in the list as the text of the question_bt button in one
 * adapter_error_question row, and keeps no other state.
 */
package com.alvonor.yctlw.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;

import java.util.List;

public class AdapterErrorQuestion extends BaseQuickAdapter<String, BaseViewHolder> {

    public AdapterErrorQuestion(@Nullable List<String> data) {
        super(R.layout.adapter_error_question, data);
    }

    @Override
    public void convert(BaseViewHolder holder, String item) {
        holder.setText(R.id.question_bt, item);
    }
}
