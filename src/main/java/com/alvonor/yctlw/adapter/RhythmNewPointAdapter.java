/*
 * Binds each RhythmEntity to an item_translation_point row; BaseQuickAdapter calls convert for
 * each item it shows. Completed entities get the open icon on a green background, and all others
 * get the closed icon on a blue one.
 */
package com.alvonor.yctlw.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.RhythmEntity;

public class RhythmNewPointAdapter extends BaseQuickAdapter<RhythmEntity, BaseViewHolder> {

    public RhythmNewPointAdapter() {
        super(R.layout.item_translation_point);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, RhythmEntity rhythmEntity) {
        if(rhythmEntity.isComplete()) {
            baseViewHolder.setImageResource(R.id.iv_status, R.drawable.translation_game_open);
            baseViewHolder.setBackgroundRes(R.id.ll_content, R.drawable.translation_game_green_bg);
        }else {
            baseViewHolder.setImageResource(R.id.iv_status, R.drawable.translation_game_close);
            baseViewHolder.setBackgroundRes(R.id.ll_content, R.drawable.translation_game_bule_bg);
        }
        // A course name "Unit" with cid 3 is shown as "Unit(3)".
        baseViewHolder.setText(R.id.tv_content, rhythmEntity.getCourse_name() + "(" + rhythmEntity.getCid() +")");
    }
}
