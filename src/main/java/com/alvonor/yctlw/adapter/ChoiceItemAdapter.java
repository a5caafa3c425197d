/*
 * Binds text answer options for a multiple-choice question; each row shows "letter.text" and a
 * horn button for audio. State sits in public fields set by the constructor, setAnswerState and
 * setSelectedPosition, and each setter rebinds all rows. convert derives each row's look from
 * those fields and the row's layout position. In answering mode only the background marks the
 * chosen row. In check mode, text colour and horn visibility reveal the correct option and any
 * wrong pick.
 */
package com.alvonor.yctlw.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class ChoiceItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public int answerPosition;
    public int selectedPosition = -1;
    public final String answerLetter;
    public boolean checkMode;
    public final List<String> audioList;

    public ChoiceItemAdapter(@Nullable List<String> data, int answerPosition, String answerLetter, boolean checkMode, List<String> audioList) {
        super(R.layout.adapter_choice_item, data);
        this.answerPosition = answerPosition;
        this.answerLetter = answerLetter;
        this.checkMode = checkMode;
        this.audioList = audioList;
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        int basePosition = helper.getLayoutPosition();
        // Horn clicks go to the adapter's child click listener, where the host can react, for
        // example by calling setSelectedPosition.
        helper.addOnClickListener(R.id.recommend_question_child_option_horn);
        // The option text is prefixed with its letter before going through Utils.getOriSpanned;
        // for example, position 2 with item "cat" becomes "C.cat".
        helper.setText(R.id.sentence_fragment_list_adapter_tv, Utils.getOriSpanned(Utils.get26Letter()[helper.getLayoutPosition()] + "." + item));
        if (this.answerPosition == helper.getLayoutPosition()) {
            helper.setBackgroundRes(R.id.recommend_question_child_option_bg, R.drawable.f4f4f4_main_shape);
        } else {
            helper.setBackgroundRes(R.id.recommend_question_child_option_bg, R.drawable.f4f4f4_gray_shape);
        }
        View hornBtn = helper.getView(R.id.recommend_question_child_option_horn);
        // The horn background must be an AnimationDrawable. Every row other than selectedPosition
        // is stopped and reset to its first frame.
        AnimationDrawable anim = (AnimationDrawable) hornBtn.getBackground();
        if (selectedPosition == helper.getLayoutPosition()) {
            anim.start();
        } else {
            anim.stop();
            anim.selectDrawable(0);
        }
        if (checkMode) {
            // Chosen row: a correct pick gets title_bar_bg_color text, plus the icon and horn when
            // audioList has entries. A wrong pick turns red and hides both.
            if (basePosition == answerPosition) {
                // This comparison trims answerLetter, as does the comparison for unchosen rows.
                if (Utils.get26Letter()[answerPosition == -1 ? 26 : answerPosition].equalsIgnoreCase(answerLetter.trim())) {
                    helper.setTextColor(R.id.sentence_fragment_list_adapter_tv, ContextCompat.getColor(mContext, R.color.title_bar_bg_color));
                    if (audioList != null && audioList.size() > 0) {
                        helper.setGone(R.id.sentence_fragment_list_adapter_iv, true);
                        helper.setGone(R.id.recommend_question_child_option_horn, true);
                    } else {
                        helper.setGone(R.id.sentence_fragment_list_adapter_iv, false);
                        helper.setGone(R.id.recommend_question_child_option_horn, false);
                    }
                } else {
                    helper.setTextColor(R.id.sentence_fragment_list_adapter_tv, ContextCompat.getColor(mContext, R.color.red));
                    helper.setGone(R.id.sentence_fragment_list_adapter_iv, false);
                    helper.setGone(R.id.recommend_question_child_option_horn, false);
                }
            } else {
                // Unchosen rows still reveal the correct answer. Example: with answerLetter "C "
                // and answerPosition 1, row B turns red through the branch above. Row C matches
                // after trimming and gets title_bar_bg_color, and row A stays text_gray5.
                if (Utils.get26Letter()[basePosition].equalsIgnoreCase(answerLetter.trim())) {
                    helper.setTextColor(R.id.sentence_fragment_list_adapter_tv, ContextCompat.getColor(mContext, R.color.title_bar_bg_color));
                    if (audioList != null && audioList.size() > 0) {
                        helper.setGone(R.id.sentence_fragment_list_adapter_iv, true);
                        helper.setGone(R.id.recommend_question_child_option_horn, true);
                    } else {
                        helper.setGone(R.id.sentence_fragment_list_adapter_iv, false);
                        helper.setGone(R.id.recommend_question_child_option_horn, false);
                    }
                } else {
                    helper.setTextColor(R.id.sentence_fragment_list_adapter_tv, ContextCompat.getColor(mContext, R.color.text_gray5));
                    helper.setGone(R.id.sentence_fragment_list_adapter_iv, false);
                    helper.setGone(R.id.recommend_question_child_option_horn, false);
                }
            }
        } else {
            // Before checking, audio controls are hidden on every row and all text uses
            // text_gray5.
            helper.setGone(R.id.sentence_fragment_list_adapter_iv, false);
            helper.setGone(R.id.recommend_question_child_option_horn, false);
            helper.setTextColor(R.id.sentence_fragment_list_adapter_tv, ContextCompat.getColor(mContext, R.color.text_gray5));
        }
    }

    /**
     * Rebinds all rows so that both the old and the new chosen backgrounds update.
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
