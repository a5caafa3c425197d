/*
 * Draws the letter cells of a word evaluation exercise, one cell per user answer entry. Filled
 * cells are coloured by comparison with the correct answer at the same position once submitted, or
 * by whether they are the currently selected cell before submission. Empty cells stay white with
 * A2 text. The setters only store new state and do not redraw.
 */
package com.alvonor.yctlw.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ChildEnWordEvaluationEntity;

import java.util.List;

public class ChildEnWordEvaluationAdapter extends BaseQuickAdapter<ChildEnWordEvaluationEntity.UserAnswer, BaseViewHolder> {

    /**
     * Index of the cell currently being filled; used only for filled cells before submission.
     */
    private int position;
    private boolean isSubmit;
    /**
     * Correct letters in cell order, read by layout position, so the list must cover every
     * displayed cell.
     */
    private List<String> answers;

    public ChildEnWordEvaluationAdapter(int resId, List<ChildEnWordEvaluationEntity.UserAnswer> data, int position, boolean isSubmit, List<String> answers) {
        super(resId, data);
        this.position = position;
        this.isSubmit = isSubmit;
        this.answers = answers;
    }

    @Override
    protected void convert(BaseViewHolder helper, ChildEnWordEvaluationEntity.UserAnswer answer) {
        TextView textView = helper.getView(R.id.letter_tv);
        // Each branch sets both background and text colour, so a reused cell is fully restyled.
        if (answer.isFill()) {
            if (isSubmit) {
                textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.child_en_letter_adapter_white_shape));
                // Example: a filled cell holding "b" where answers has "b" at that position turns
                // the title-bar colour, while "c" turns red.
                if (answers.get(helper.getLayoutPosition()).equals(answer.getUserAnswer())) {
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.title_bar_bg_color));
                } else {
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                }
            } else {
                // Before submission only the filled cell at the stored position gets the select
                // background; all filled cells use mainColor text.
                if (position == helper.getLayoutPosition()) {
                    textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.child_en_letter_adapter_select_shape));
                } else {
                    textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.child_en_letter_adapter_white_shape));
                }
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.mainColor));
            }
        } else {
            textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.child_en_letter_adapter_white_shape));
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.A2));
        }
        textView.setText(answer.getUserAnswer());
    }

    /**
     * This and the other setters only store the value; the caller must notify the adapter to
     * redraw.
     */
    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
