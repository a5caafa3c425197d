/*
 * Lists rhythm history entries, drawing each one with an open icon and blue background and
 * labelling it with the course name followed by its cid in brackets.
 */
package com.alvonor.yctlw.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.RhythmEntity;

public class RhythmHistoryPointAdapter extends BaseQuickAdapter<RhythmEntity, BaseViewHolder> {

    public RhythmHistoryPointAdapter() {
        super(R.layout.item_translation_point);
    }

    @Override
    protected void convert(BaseViewHolder helper, RhythmEntity item) {
        helper.setImageResource(R.id.iv_status, R.drawable.translation_game_open);
        helper.setBackgroundRes(R.id.ll_content, R.drawable.translation_game_bule_bg);
        // For example, name "Unit" with cid 5 shows "Unit(5)".
        helper.setText(R.id.tv_content, item.getCourse_name()+"("+item.getCid()+")");
    }
}
