/*
 * Binds exercise items as rows showing their getCn text, with the status icon and background
 * chosen by whether the item is complete.
 */
package com.alvonor.yctlw.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.TranslationExerciseEntity;

public class TranslationNewPointAdapter extends BaseQuickAdapter<TranslationExerciseEntity.ListBean, BaseViewHolder> {
    public TranslationNewPointAdapter() {
        super(R.layout.item_translation_point);
    }

    @Override
    protected void convert(BaseViewHolder helper, TranslationExerciseEntity.ListBean item) {
        // Completed items show the open icon on a green background. All others show the closed
        // icon on a blue one, and both are set on every bind so recycled rows never keep the
        // previous state.
        if (item.isComplete()) {
            helper.setImageResource(R.id.iv_status, R.drawable.translation_game_open);
            helper.setBackgroundRes(R.id.ll_content, R.drawable.translation_game_green_bg);
        } else {
            helper.setImageResource(R.id.iv_status, R.drawable.translation_game_close);
            helper.setBackgroundRes(R.id.ll_content, R.drawable.translation_game_bule_bg);
        }
        helper.setText(R.id.tv_content, item.getCn());
    }
}
