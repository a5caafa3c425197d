/*
 * Binds each exercise item as an open, blue-backed row that shows the item's getCn text, whether
 * or not it is complete.
 */
package com.alvonor.yctlw.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.TranslationExerciseEntity;

public class TranslationHistoryPointAdapter extends BaseQuickAdapter<TranslationExerciseEntity.ListBean, BaseViewHolder> {

    public TranslationHistoryPointAdapter() {
        super(R.layout.item_translation_point);
    }

    @Override
    protected void convert(BaseViewHolder helper, TranslationExerciseEntity.ListBean item) {
        // The status icon and background are the same for every item; only the text changes per
        // row.
        helper.setImageResource(R.id.iv_status, R.drawable.translation_game_open);
        helper.setBackgroundRes(R.id.ll_content, R.drawable.translation_game_bule_bg);
        helper.setText(R.id.tv_content, item.getCn());
    }
}
