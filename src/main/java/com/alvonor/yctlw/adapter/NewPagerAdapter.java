/*
 * Binds the options of a question that can have several correct letters, using a text layout or an
 * image layout chosen from partCode+typeCode. Correctness comes from comparing two letter lists:
 * correctLetters, set in the constructor or by setCorrectLetters, and userLetters, fixed at
 * construction. setCorrectLetters also toggles check mode, and setSelectedPosition picks the row
 * whose play animation runs; each rebinds every row. Both layouts need iv_play, rl_play, tv_option
 * and cl_content, because convert reads or styles them in either branch.
 */
package com.alvonor.yctlw.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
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

public class NewPagerAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public int offset = 0;
    public int spareIndex;
    /**
     * Correct letters in answer order; a picked row counts as right only when its letter sits at
     * the same index here as in userLetters.
     */
    public List<String> correctLetters;
    /**
     * Letters the user filled in, in order; it must be non-null whenever checkMode is true.
     */
    public List<String> userLetters;
    public int selectedPosition = -1;
    public boolean checkMode;
    /**
     * Only its emptiness is used: picked rows show rl_play only when it has entries.
     */
    public List<String> audioList;
    public String partCode;
    public String typeCode;

    /**
     * No data is passed to super, so rows appear only after the caller supplies them, for example
     * through setNewData.
     */
    public NewPagerAdapter(String partCode, String typeCode, List<String> correctLetters, List<String> userLetters, List<String> audioList, boolean checkMode) {
        // "0320" questions use text options, all others use image options
        super("0320".equals(partCode+typeCode) ? R.layout.adapter_multiple_fill_item : R.layout.item_question_image);
        this.correctLetters = correctLetters;
        this.userLetters = userLetters;
        this.checkMode = checkMode;
        this.audioList = audioList;
        this.partCode = partCode;
        this.typeCode = typeCode;
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        int basePosition = helper.getLayoutPosition();
        ImageView view = helper.getView(R.id.iv_play);
        // The play icon's background must be an AnimationDrawable. Only the selected row animates;
        // the others are stopped and reset to frame 0.
        AnimationDrawable anim = (AnimationDrawable) view.getBackground();
        helper.addOnClickListener(R.id.rl_play);
        if (selectedPosition == basePosition) {
            if (!anim.isRunning()) {
                anim.start();
            }
        } else {
            anim.stop();
            anim.selectDrawable(0);
        }

        // Must agree with the layout test in the constructor, so that each branch only touches
        // views its inflated layout contains.
        if ((partCode+typeCode).equals("0320")) {
            helper.setText(R.id.tv_option, Utils.get26Letter()[basePosition] + ". " + item);
            if (checkMode) {
                if (userLetters.contains(Utils.get26Letter()[basePosition])) {
                    helper.setGone(R.id.rl_play, audioList != null && audioList.size() > 0);
                } else {
                    helper.setGone(R.id.rl_play, false);
                }
                if (userLetters.contains(Utils.get26Letter()[basePosition])) {
                    // The check depends on position. Example: with correctLetters [B, A] and
                    // userLetters [B, C], row B has index 0 in both lists and gets 70d912. Row C
                    // was picked but is absent from correctLetters (index -1), so it stays e6e5e5.
                    // With userLetters [A, B], both rows are correct letters at the wrong index
                    // and get f7633c.
                    if (userLetters.indexOf(Utils.get26Letter()[basePosition]) == correctLetters.indexOf(Utils.get26Letter()[basePosition])) {
                        helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_70d912_radius_25);
                        helper.setTextColor(R.id.tv_option, ContextCompat.getColor(mContext,R.color.color_70D912));
                    } else {
                        if (correctLetters.contains(Utils.get26Letter()[basePosition])) {
                            helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_f7633c_radius_25);
                            helper.setTextColor(R.id.tv_option, ContextCompat.getColor(mContext,R.color.color_F7633C));
                        } else {
                            helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_e6e5e5_radius_25);
                            helper.setTextColor(R.id.tv_option, ContextCompat.getColor(mContext,R.color.gray_333333));
                        }
                    }
                } else {
                    // A correct letter the user left out is marked f7633c, so the missed answer is
                    // still shown.
                    if (correctLetters.contains(Utils.get26Letter()[basePosition])) {
                        helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_f7633c_radius_25);
                        helper.setTextColor(R.id.tv_option, ContextCompat.getColor(mContext,R.color.color_F7633C));
                    } else {
                        helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_e6e5e5_radius_25);
                        helper.setTextColor(R.id.tv_option, ContextCompat.getColor(mContext,R.color.gray_333333));
                    }
                }
            } else {
                // Before checking, every correct letter gets the 00aef0 styling and audio is
                // hidden.
                helper.setGone(R.id.rl_play, false);
                if (correctLetters.contains(Utils.get26Letter()[basePosition])) {
                    helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_00aef0_radius_25);
                    helper.setTextColor(R.id.tv_option, ContextCompat.getColor(mContext,R.color.color_00AEF0));
                } else {
                    helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_e6e5e5_radius_25);
                    helper.setTextColor(R.id.tv_option, ContextCompat.getColor(mContext,R.color.gray_333333));
                }
            }
        } else {
            // Image layout: tv_option holds only the letter. The image loads from
            // Utils.getNoImageString(item) with full disk caching, 12dp rounded corners and a
            // placeholder.
            ImageView ivContent = helper.getView(R.id.iv_content);
            helper.setText(R.id.tv_option, Utils.get26Letter()[basePosition]);
            helper.addOnClickListener(R.id.iv_enlarge);
            Glide.with(mContext).load(Utils.getNoImageString(item)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).transform(new RoundedCorners(ScreenUtils.dip2px(mContext, 12))).placeholder(R.drawable.default_error_image)).into(ivContent);
            if (checkMode) {
                if (userLetters.contains(Utils.get26Letter()[basePosition])) {
                    helper.setGone(R.id.rl_play, audioList != null && audioList.size() > 0);
                } else {
                    helper.setGone(R.id.rl_play, false);
                }
                // Same rules as the text branch, expressed through the circle badge and card
                // stroke drawables instead of text colour.
                if (userLetters.contains(Utils.get26Letter()[basePosition])) {
                    if (userLetters.indexOf(Utils.get26Letter()[basePosition]) == correctLetters.indexOf(Utils.get26Letter()[basePosition])) {
                        helper.setBackgroundRes(R.id.tv_option, R.drawable.shape_bg_70d912_circle);
                        helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_70d912_radius_25);
                    } else {
                        if (correctLetters.contains(Utils.get26Letter()[basePosition])) {
                            helper.setBackgroundRes(R.id.tv_option, R.drawable.shape_bg_f7633c_circle);
                            helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_f7633c_radius_25);
                        } else {
                            helper.setBackgroundRes(R.id.tv_option, R.drawable.shape_bg_66000000_circle);
                            helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_e6e5e5_radius_25);
                        }
                    }
                } else {
                    if (correctLetters.contains(Utils.get26Letter()[basePosition])) {
                        helper.setBackgroundRes(R.id.tv_option, R.drawable.shape_bg_f7633c_circle);
                        helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_f7633c_radius_25);
                    } else {
                        helper.setBackgroundRes(R.id.tv_option, R.drawable.shape_bg_66000000_circle);
                        helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_e6e5e5_radius_25);
                    }
                }
            } else {
                helper.setGone(R.id.rl_play, false);
                if (correctLetters.contains(Utils.get26Letter()[basePosition])) {
                    helper.setBackgroundRes(R.id.tv_option, R.drawable.shape_bg_00aef0_circle);
                    helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_00aef0_radius_25);
                } else {
                    helper.setBackgroundRes(R.id.tv_option, R.drawable.shape_bg_66000000_circle);
                    helper.setBackgroundRes(R.id.cl_content, R.drawable.shape_stroke_e6e5e5_radius_25);
                }
            }
        }
    }

    /**
     * Replaces the correct letters and check mode together, then rebinds all rows; userLetters is
     * left unchanged.
     */
    public void setCorrectLetters(List<String> correctLetters, boolean checkMode) {
        this.correctLetters = correctLetters;
        this.checkMode = checkMode;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
