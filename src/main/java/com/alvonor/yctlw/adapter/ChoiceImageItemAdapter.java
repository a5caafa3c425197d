/*
 * Binds image answer options for a multiple-choice question. Each row shows a letter, a rounded
 * image loaded with Glide, and enlarge and play buttons. The host switches between answering and
 * checking through setAnswerState, and sets the row whose audio animation runs through
 * setSelectedPosition. Each setter rebinds every row, so convert recomputes all styling from the
 * shared fields. Row letters come from the layout position, so option i takes letter i of
 * Utils.get26Letter().
 */
package com.alvonor.yctlw.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luck.picture.lib.tools.ScreenUtils;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class ChoiceImageItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Layout position of the option the user picked; -1 means none, and the check-mode branch
     * guards against it before using it as a letter index.
     */
    public int answerPosition;
    /**
     * Row whose play animation runs; -1 matches no row, so every animation stays stopped.
     */
    public int selectedPosition = -1;
    /**
     * Letter of the correct option, compared case-insensitively without trimming; it must be
     * non-null whenever checkMode is true.
     */
    public final String answerLetter;
    public boolean checkMode;
    /**
     * Only its emptiness is used here: the correct row's play area shows only when the list has at
     * least one entry.
     */
    public final List<String> audioList;

    public ChoiceImageItemAdapter(@Nullable List<String> data, int answerPosition, String answerLetter, boolean checkMode, List<String> audioList) {
        super(R.layout.item_question_image, data);
        this.answerPosition = answerPosition;
        this.answerLetter = answerLetter;
        this.checkMode = checkMode;
        this.audioList = audioList;
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        final int basePosition = helper.getLayoutPosition();
        ImageView ivPlay = helper.getView(R.id.iv_play);
        ImageView ivContent = helper.getView(R.id.iv_content);
        helper.setText(R.id.tv_option, Utils.get26Letter()[basePosition]);
        helper.addOnClickListener(R.id.iv_enlarge);
        helper.addOnClickListener(R.id.iv_play);
        Glide.with(mContext).load(Utils.getNoImageString(item)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).transform(new RoundedCorners(ScreenUtils.dip2px(mContext, 12))).placeholder(R.drawable.default_error_image)).into(ivContent);
        // The play icon's background must be an AnimationDrawable or this cast throws.
        // Non-selected rows are stopped and reset to frame 0 because a recycled view may still
        // carry a running animation from another position.
        AnimationDrawable anim = (AnimationDrawable) ivPlay.getBackground();
        if (selectedPosition == basePosition) {
            if (!anim.isRunning()) {
                anim.start();
            }
        } else {
            anim.stop();
            anim.selectDrawable(0);
        }
        if (checkMode) {
            if (answerLetter.equalsIgnoreCase(Utils.get26Letter()[basePosition])) {
                helper.setGone(R.id.rl_play, audioList != null && audioList.size() > 0);
            } else {
                helper.setGone(R.id.rl_play, false);
            }
            // Example: with answerLetter "B" and answerPosition 0, row A (chosen, wrong) gets the
            // f7633c styling. Row B fails the inner test because letter A is not B, and falls to
            // the 66000000/e6e5e5 styling, as does row C. With answerPosition 1, row B gets
            // 70d912.
            if (answerLetter.equalsIgnoreCase(Utils.get26Letter()[basePosition])) {
                if (answerPosition != -1 && answerLetter.equalsIgnoreCase(Utils.get26Letter()[answerPosition])) {
                    helper.setBackgroundRes(R.id.tv_option, R.drawable.shape_bg_70d912_circle);
                    helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_70d912_radius_25);
                } else {
                    if (answerPosition == basePosition) {
                        helper.setBackgroundRes(R.id.tv_option, R.drawable.shape_bg_f7633c_circle);
                        helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_f7633c_radius_25);
                    } else {
                        helper.setBackgroundRes(R.id.tv_option, R.drawable.shape_bg_66000000_circle);
                        helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_e6e5e5_radius_25);
                    }
                }
            } else {
                if (answerPosition == basePosition) {
                    helper.setBackgroundRes(R.id.tv_option, R.drawable.shape_bg_f7633c_circle);
                    helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_f7633c_radius_25);
                } else {
                    helper.setBackgroundRes(R.id.tv_option, R.drawable.shape_bg_66000000_circle);
                    helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_e6e5e5_radius_25);
                }
            }
        } else {
            // In answering mode audio is hidden, and only the chosen row gets the 00aef0 styling.
            helper.setGone(R.id.rl_play, false);
            if (answerPosition == basePosition) {
                helper.setBackgroundRes(R.id.tv_option, R.drawable.shape_bg_00aef0_circle);
                helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_00aef0_radius_25);
            } else {
                helper.setBackgroundRes(R.id.tv_option, R.drawable.shape_bg_66000000_circle);
                helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_e6e5e5_radius_25);
            }
        }
    }

    /**
     * Rebinds every row, because a new answerPosition restyles both the previously chosen row and
     * the newly chosen one.
     */
    public void setAnswerState(int answerPosition, boolean checkMode) {
        this.answerPosition = answerPosition;
        this.checkMode = checkMode;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
