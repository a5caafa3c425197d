/*
 * Renders QuestionUtils items as listening-choice rows, each with a status tip and the question
 * text. Before submission the tip reads answered in blue once getMyAnswer is not -1, and it is
 * empty otherwise. After submission the tip shows correct or wrong, chosen by isRight1.
 */
package com.alvonor.yctlw.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.QuestionUtils;

import java.util.List;

public class AdapterListenChoice extends BaseQuickAdapter<QuestionUtils, BaseViewHolder> {

    public AdapterListenChoice(@Nullable List<QuestionUtils> data) {
        super(R.layout.adapter_listen_choice, data);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, QuestionUtils questionUtils) {
        if (questionUtils.isSubmit()) {
            if (questionUtils.isRight1()) {
                baseViewHolder.setText(R.id.tv_answer_tip, mContext.getString(R.string.correct));
                baseViewHolder.setTextColor(R.id.tv_answer_tip, ContextCompat.getColor(mContext, R.color.title_bar_bg_color2));
            } else {
                baseViewHolder.setText(R.id.tv_answer_tip, mContext.getString(R.string.wrong));
                baseViewHolder.setTextColor(R.id.tv_answer_tip, ContextCompat.getColor(mContext, R.color.red));
            }
        } else {
            if (questionUtils.getMyAnswer() == -1) {
                // Only the text is cleared here, so the tip keeps whatever colour the recycled
                // view had last, which cannot be seen while the text is empty.
                baseViewHolder.setText(R.id.tv_answer_tip, "");
            } else {
                baseViewHolder.setText(R.id.tv_answer_tip, mContext.getString(R.string.answered));
                baseViewHolder.setTextColor(R.id.tv_answer_tip, ContextCompat.getColor(mContext, R.color.blue));
            }
        }
        // The title is cut before its last "\nAnswer", so "Q?\nA. x\nAnswer: B" shows as "Q?\nA.
        // x". A title without that marker gives lastIndexOf -1, and substring then throws, so
        // every title must contain it.
        baseViewHolder.setText(R.id.tv_title, questionUtils.getTitle().substring(0, questionUtils.getTitle().lastIndexOf("\nAnswer")));
    }
}
