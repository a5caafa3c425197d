/*
 * Binds one row per lyric line in a dubbing list, through the BaseQuickAdapter helper. Each row
 * shows the line counter, its text (content or cnContent by lrcType) and its duration. Scored
 * lines get a colour-banded score, and a row is emphasised when its layout position equals
 * position. Lines with empty content become invisible placeholders, and a line's body is shown
 * only when its role is marked shown in roleUtils. One of eight voice buttons is highlighted by
 * dubType. Record, play and voice buttons are registered as child clicks for the caller's
 * listener, and every setter triggers a full redraw.
 */
package com.alvonor.yctlw.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.LrcCountEntity;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.DubRoleSetDialog;

import java.util.List;

public class DubLrcAdapter extends BaseQuickAdapter<LrcCountEntity,BaseViewHolder> {
    /**
     * position is compared with the layout position, not a data index; lrcType 0 selects content,
     * any other value selects cnContent.
     */
    private int position,lrcType;
    /**
     * Only affects the play button label of the selected row.
     */
    private boolean stopVideo;
    private List<DubRoleSetDialog.RoleUtil> roleUtils;  // 角色集合

    public DubLrcAdapter(int layoutResId, List<LrcCountEntity> data, int position, int lrcType) {
        super(layoutResId, data);
        this.position = position;
        this.lrcType = lrcType;
    }

    @Override
    protected void convert(BaseViewHolder helper, LrcCountEntity item) {
        String content = lrcType == 0 ? item.content : item.cnContent;
        // The total shown is two less than getItemCount: with 12 items the first row reads "1/10".
        helper.setText(R.id.dub_lrc_position,String.format("%1$s/%2$s",helper.getLayoutPosition() + 1,getItemCount() - 2))
                .setText(R.id.dub_lrc_content,content);
        // The selected row gets the active record icon and highlighted background; other rows get
        // the plain ones and the default play label.
        if (position == helper.getLayoutPosition()) {
            helper.setBackgroundRes(R.id.dub_lrc_record, R.drawable.video_evaluate_2);
            helper.setBackgroundRes(R.id.dub_lrc_bg, R.drawable.dub_lrc_bg_shape);
            if (stopVideo) {
                helper.setText(R.id.dub_lrc_play_org,"暂停");
            } else {
                helper.setText(R.id.dub_lrc_play_org,mContext.getString(R.string.play_org));
            }
        } else {
            helper.setBackgroundRes(R.id.dub_lrc_record, R.drawable.video_evaluate_1);
            helper.setBackgroundRes(R.id.dub_lrc_bg, R.drawable.white_shape);
            helper.setText(R.id.dub_lrc_play_org,mContext.getString(R.string.play_org));
        }
        // The recording play button is hidden by default and shown again below only for scored
        // lines. Rows are reused, so the state must be reset here. Duration is (endTime − time) ms
        // divided by 1000, e.g. 1000 to 3500 gives 2.5 before Utils.getRoundNum with 2.
        helper.setGone(R.id.dub_lrc_play_record,false)
                .setText(R.id.dub_lrc_time, Utils.getRoundNum(2,(item.endTime - item.time) / 1000.0) + "s")
                .addOnClickListener(R.id.dub_lrc_record)
                .addOnClickListener(R.id.dub_lrc_play_record)
                .addOnClickListener(R.id.dub_lrc_play_org)
                .addOnClickListener(R.id.dub_lrc_bt1)
                .addOnClickListener(R.id.dub_lrc_bt2)
                .addOnClickListener(R.id.dub_lrc_bt3)
                .addOnClickListener(R.id.dub_lrc_bt4)
                .addOnClickListener(R.id.dub_lrc_bt5)
                .addOnClickListener(R.id.dub_lrc_bt6)
                .addOnClickListener(R.id.dub_lrc_bt7)
                .addOnClickListener(R.id.dub_lrc_bt8);
        // A score of -1 marks a line not yet scored.
        if (item.score == -1) {
            helper.setGone(R.id.dub_lrc_play_record,false)
                    .setGone(R.id.dub_score,false)
                    .setTextColor(R.id.dub_score,ContextCompat.getColor(mContext,R.color.A2))
                    .setTextColor(R.id.dub_lrc_content_time,ContextCompat.getColor(mContext,R.color.A2));
        } else {
            helper.setGone(R.id.dub_lrc_play_record,true)
                    .setGone(R.id.dub_score,true);
            // Bands: below 60 red, 60–69 F67A54, 70–79 blue, 80 and up the title colour; e.g. 65
            // picks F67A54. The same colour goes to the score and the dot marker.
            if (item.score < 60) {
                helper.setTextColor(R.id.dub_score,ContextCompat.getColor(mContext,R.color.red))
                        .setTextColor(R.id.dub_lrc_content_time,ContextCompat.getColor(mContext,R.color.red));
            } else if (item.score < 70) {
                helper.setTextColor(R.id.dub_score,ContextCompat.getColor(mContext,R.color.F67A54))
                        .setTextColor(R.id.dub_lrc_content_time,ContextCompat.getColor(mContext,R.color.F67A54));
            } else if (item.score < 80) {
                helper.setTextColor(R.id.dub_score,ContextCompat.getColor(mContext,R.color.blue))
                        .setTextColor(R.id.dub_lrc_content_time,ContextCompat.getColor(mContext,R.color.blue));
            } else {
                helper.setTextColor(R.id.dub_score,ContextCompat.getColor(mContext,R.color.title_bar_bg_color))
                        .setTextColor(R.id.dub_lrc_content_time,ContextCompat.getColor(mContext,R.color.title_bar_bg_color));
            }
            helper.setText(R.id.dub_score,String.valueOf("得分:" + item.score));
        }
        // Overrides the setGone above: the score stays visible only for scored lines longer than
        // 3000 ms. Otherwise it becomes INVISIBLE, keeping its space; e.g. a scored 2500 ms line
        // hides its score.
        if (item.score != -1 && item.endTime - item.time > 3000) {
            helper.setVisible(R.id.dub_score,true);
        } else {
            helper.setVisible(R.id.dub_score,false);
        }

        // Empty content hides the row but keeps its space. A reused row hidden here is made
        // visible again below for any line with content.
        if (TextUtils.isEmpty(item.content)) {
            // The record button is removed so an invisible placeholder row cannot start a
            // recording.
            helper.setGone(R.id.dub_lrc_record,false);

            helper.itemView.setVisibility(View.INVISIBLE);
        } else {
            helper.itemView.setVisibility(View.VISIBLE);
            // Defaults to hidden: with roleUtils unset, or no role whose name equals item.role,
            // the line body is collapsed. Only the first matching name counts.
            boolean isShow = false;
            if (roleUtils != null) {
                for (DubRoleSetDialog.RoleUtil roleUtil : roleUtils) {
                    if (item.role.equals(roleUtil.getName())) {
                        isShow = roleUtil.isShow();
                        break;
                    }
                }
            }
            if (isShow) {
                helper.setGone(R.id.dub_lrc_bg,true);
                helper.itemView.setVisibility(View.VISIBLE);
                helper.setGone(R.id.dub_lrc_record,true);
            } else {
                helper.setGone(R.id.dub_lrc_bg,false);
            }
        }

        // Reset on every bind because rows are recycled. The content colour is always A2 here,
        // whatever the score.
        helper.setText(R.id.dub_lrc_content_time,"●●")
                .setText(R.id.dub_lrc_new_word_content,item.newWordContent)
                .setTextColor(R.id.dub_lrc_content,ContextCompat.getColor(mContext,R.color.A2))
                .setText(R.id.dub_lrc_bt1,"原声")
                .setText(R.id.dub_lrc_bt2,"老人")
                .setText(R.id.dub_lrc_bt3,"大叔")
                .setText(R.id.dub_lrc_bt4,"男生")
                .setText(R.id.dub_lrc_bt5,"童声")
                .setText(R.id.dub_lrc_bt6,"婆婆")
                .setText(R.id.dub_lrc_bt7,"大婶")
                .setText(R.id.dub_lrc_bt8,"女生");
        // Clears all eight voice buttons to the unselected style first, so a reused row keeps no
        // earlier highlight.
        helper.setBackgroundRes(R.id.dub_lrc_bt1,R.drawable.s21b0ff_white_shape)
                .setTextColor(R.id.dub_lrc_bt1,ContextCompat.getColor(mContext,R.color.A2));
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
        // dubType 0–7 maps to bt1–bt8 in label order; any other value leaves every button
        // unselected.
        switch (item.dubType) {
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

    /**
     * Selecting a row also sets stopVideo to true, so the new row shows the pause label.
     * setStopVideo may already redraw, and this redraws again.
     */
    public void setPosition(int position) {
        this.position = position;
        setStopVideo(true);
        notifyDataSetChanged();
    }
    public int getPosition() {
        return position;
    }

    /**
     * Keeps the list reference given, so later changes to its entries take effect on the next
     * redraw.
     */
    public void setRoleUtils(List<DubRoleSetDialog.RoleUtil> roleUtils) {
        this.roleUtils = roleUtils;
        notifyDataSetChanged();
    }

    public List<DubRoleSetDialog.RoleUtil> getRoleUtils() {
        return roleUtils;
    }

    public void setStopVideo(boolean stopVideo) {
        // Skips the redraw when the flag is unchanged.
        if (stopVideo == this.stopVideo) {
            return;
        }
        this.stopVideo = stopVideo;
        notifyDataSetChanged();
    }

    /**
     * Redraws only when the language choice actually changes.
     */
    public void setLrcType(int lrcType) {
        if (this.lrcType != lrcType) {
            this.lrcType = lrcType;
            notifyDataSetChanged();
        }
    }
}
