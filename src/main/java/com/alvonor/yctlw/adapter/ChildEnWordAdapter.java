/*
 * Draws the letter cells of a word fill-in exercise, one cell per user answer entry. A filled cell
 * is coloured by its state: after submission by whether its letter equals the correct answer at
 * the same position, before submission by whether it is the cell currently being filled. Empty
 * cells use a plain white background and A2 text. The setters only store new state and do not
 * redraw.
 */
package com.alvonor.yctlw.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ChildEnFillEntity;

import java.util.List;

public class ChildEnWordAdapter extends BaseQuickAdapter<ChildEnFillEntity.UserAnswer,BaseViewHolder> {

    /**
     * Index of the cell currently being filled; only that filled cell gets the select background
     * before submission.
     */
    private int position;
    private boolean isSubmit;
    /**
     * Correct letters in cell order; indexed by layout position, so it needs an entry for every
     * displayed cell.
     */
    private List<String> answers;

    public ChildEnWordAdapter(int resId, List<ChildEnFillEntity.UserAnswer> data, int position, boolean isSubmit, List<String> answers) {
        super(resId, data);
        this.position = position;
        this.isSubmit = isSubmit;
        this.answers = answers;
    }

    @Override
    protected void convert(BaseViewHolder helper, ChildEnFillEntity.UserAnswer answer) {
        TextView textView = helper.getView(R.id.letter_tv);
        // Every branch sets both background and text colour, so a recycled cell never keeps a
        // previous state's look.
        if (answer.isFill()){
            if (isSubmit){
                textView.setBackground(ContextCompat.getDrawable(mContext,R.drawable.child_en_letter_adapter_white_shape));
                // After submission a filled cell turns the title-bar colour when its letter equals
                // answers at the same position, for example "a" against "a", and red otherwise.
                if (answers.get(helper.getLayoutPosition()).equals(answer.getUserAnswer())){
                    textView.setTextColor(ContextCompat.getColor(mContext,R.color.title_bar_bg_color));
                }else {
                    textView.setTextColor(ContextCompat.getColor(mContext,R.color.red));
                }
            }else {
                // Before submission only the cell at the stored position is outlined as selected;
                // all filled cells use mainColor text.
                if (position == helper.getLayoutPosition()){
                    textView.setBackground(ContextCompat.getDrawable(mContext,R.drawable.child_en_letter_adapter_select_shape));
                }else {
                    textView.setBackground(ContextCompat.getDrawable(mContext,R.drawable.child_en_letter_adapter_white_shape));
                }
                textView.setTextColor(ContextCompat.getColor(mContext,R.color.mainColor));
            }
        }else {
            textView.setBackground(ContextCompat.getDrawable(mContext,R.drawable.child_en_letter_adapter_white_shape));
            textView.setTextColor(ContextCompat.getColor(mContext,R.color.A2));
        }

        textView.setText(answer.getUserAnswer());
    }

    /**
     * This and the other setters only store the value; call notifyDataSetChanged to redraw cells.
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
