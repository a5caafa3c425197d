/*
 * Binds one row per dubbing role in a role settings list, through the BaseQuickAdapter helper.
 * Each row shows a green or grey check for the role's isShow flag, the role name with its count,
 * and eight voice buttons. The button at index getRoleVoice is highlighted. The voice buttons are
 * registered as child clicks, so the caller's listener receives which voice was tapped. The labels
 * and the 0–7 index order match the voice buttons in DubLrcAdapter, and DubLrcAdapter reads the
 * same isShow flag to decide whether a lyric line's body is displayed.
 */
package com.alvonor.yctlw.adapter;

import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.DubRoleSetDialog;

import java.util.List;

public class DubRoleSetAdapter extends BaseQuickAdapter<DubRoleSetDialog.RoleUtil,BaseViewHolder> {
    public DubRoleSetAdapter(int layoutResId, List<DubRoleSetDialog.RoleUtil> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DubRoleSetDialog.RoleUtil item) {
        // Green when the role is marked shown, grey otherwise; rows are recycled, so both branches
        // must set the background.
        if (item.isShow()) {
            helper.setBackgroundRes(R.id.parent_iv,R.drawable.check_green);
        } else {
            helper.setBackgroundRes(R.id.parent_iv,R.drawable.check_gray);
        }
        // Name followed by getNum in parentheses, e.g. a role named Narrator with 3 gives
        // "Narrator(3)".
        helper.setText(R.id.parent_name_tv,item.getName() + "(" + item.getNum() + ")");

        // Only the eight voice buttons report child clicks; the check icon and name do not.
        helper.addOnClickListener(R.id.dub_lrc_bt1)
                .addOnClickListener(R.id.dub_lrc_bt2)
                .addOnClickListener(R.id.dub_lrc_bt3)
                .addOnClickListener(R.id.dub_lrc_bt4)
                .addOnClickListener(R.id.dub_lrc_bt5)
                .addOnClickListener(R.id.dub_lrc_bt6)
                .addOnClickListener(R.id.dub_lrc_bt7)
                .addOnClickListener(R.id.dub_lrc_bt8);

        // Fixed label order: index 0 is bt1 through index 7 as bt8, matching the switch below.
        helper.setText(R.id.dub_lrc_bt1,"原声")
                .setText(R.id.dub_lrc_bt2,"老人")
                .setText(R.id.dub_lrc_bt3,"大叔")
                .setText(R.id.dub_lrc_bt4,"男生")
                .setText(R.id.dub_lrc_bt5,"童声")
                .setText(R.id.dub_lrc_bt6,"婆婆")
                .setText(R.id.dub_lrc_bt7,"大婶")
                .setText(R.id.dub_lrc_bt8,"女生");
        // Resets every button to the unselected style so a recycled row carries no old highlight.
        helper.setBackgroundRes(R.id.dub_lrc_bt1,R.drawable.s21b0ff_white_shape)
                .setTextColor(R.id.dub_lrc_bt1, ContextCompat.getColor(mContext,R.color.A2));
        helper.setBackgroundRes(R.id.dub_lrc_bt2,R.drawable.s21b0ff_white_shape)
                .setTextColor(R.id.dub_lrc_bt2,ContextCompat.getColor(mContext,R.color.A2));
        helper.setBackgroundRes(R.id.dub_lrc_bt3,R.drawable.s21b0ff_white_shape)
                .setTextColor(R.id.dub_lrc_bt3,ContextCompat.getColor(mContext,R.color.A2));
        helper.setBackgroundRes(R.id.dub_lrc_bt4,R.drawable.s21b0ff_white_shape)
                .setTextColor(R.id.dub_lrc_bt4,ContextCompat.getColor(mContext,R.color.A2));
        helper.setBackgroundRes(R.id.dub_lrc_bt5,R.drawable.s21b0ff_white_shape)
                .setTextColor(R.id.dub_lrc_bt5,ContextCompat.getColor(mContext,R.color.A2));
        helper.setBackgroundRes(R.id.dub_lrc_bt6,R.drawable.s21b0ff_white_shape)
                .setTextColor(R.id.dub_lrc_bt6,ContextCompat.getColor(mContext,R.color.A2));
        helper.setBackgroundRes(R.id.dub_lrc_bt7,R.drawable.s21b0ff_white_shape)
                .setTextColor(R.id.dub_lrc_bt7,ContextCompat.getColor(mContext,R.color.A2));
        helper.setBackgroundRes(R.id.dub_lrc_bt8,R.drawable.s21b0ff_white_shape)
                .setTextColor(R.id.dub_lrc_bt8,ContextCompat.getColor(mContext,R.color.A2));

        // The voice button container is made visible on every bind.
        helper.setGone(R.id.change_dub_voice_bg,true);
        // getRoleVoice 0–7 selects bt1–bt8; any other value leaves all eight unselected.
        switch (item.getRoleVoice()) {
            case 0:
                helper.setBackgroundRes(R.id.dub_lrc_bt1,R.drawable.s21b0ff_shape)
                        .setTextColor(R.id.dub_lrc_bt1,ContextCompat.getColor(mContext,R.color.background));
                break;
            case 1:
                helper.setBackgroundRes(R.id.dub_lrc_bt2,R.drawable.s21b0ff_shape)
                        .setTextColor(R.id.dub_lrc_bt2,ContextCompat.getColor(mContext,R.color.background));
                break;
            case 2:

                helper.setBackgroundRes(R.id.dub_lrc_bt3,R.drawable.s21b0ff_shape)
                        .setTextColor(R.id.dub_lrc_bt3,ContextCompat.getColor(mContext,R.color.background));
                break;
            case 3:

                helper.setBackgroundRes(R.id.dub_lrc_bt4,R.drawable.s21b0ff_shape)
                        .setTextColor(R.id.dub_lrc_bt4,ContextCompat.getColor(mContext,R.color.background));
                break;
            case 4:
                helper.setBackgroundRes(R.id.dub_lrc_bt5,R.drawable.s21b0ff_shape)
                        .setTextColor(R.id.dub_lrc_bt5,ContextCompat.getColor(mContext,R.color.background));
                break;
            case 5:
                helper.setBackgroundRes(R.id.dub_lrc_bt6,R.drawable.s21b0ff_shape)
                        .setTextColor(R.id.dub_lrc_bt6,ContextCompat.getColor(mContext,R.color.background));
                break;
            case 6:
                helper.setBackgroundRes(R.id.dub_lrc_bt7,R.drawable.s21b0ff_shape)
                        .setTextColor(R.id.dub_lrc_bt7,ContextCompat.getColor(mContext,R.color.background));
                break;
            case 7:
                helper.setBackgroundRes(R.id.dub_lrc_bt8,R.drawable.s21b0ff_shape)
                        .setTextColor(R.id.dub_lrc_bt8,ContextCompat.getColor(mContext,R.color.background));
        }
    }
}
