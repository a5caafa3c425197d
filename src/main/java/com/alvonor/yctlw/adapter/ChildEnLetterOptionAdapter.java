/*
 * Colours the letter options of a single-choice question by comparing each option string with the
 * user's answer and, after submission, with the correct answer. Before submission only the user's
 * pick is highlighted. After submission the correct option always shows the right style, a wrong
 * pick shows the error style, and the rest stay default. The setters only store new state; rows
 * show it once the caller notifies the adapter.
 */
package com.alvonor.yctlw.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ChildEnLetterChoiceEntity;

import java.util.List;

public class ChildEnLetterOptionAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    private boolean isSubmit;
    private ChildEnLetterChoiceEntity.UserAnswer userAnswer;
    private String answer;

    public ChildEnLetterOptionAdapter(int layoutResId, List<String> data, boolean isSubmit, ChildEnLetterChoiceEntity.UserAnswer userAnswer,String answer) {
        super(layoutResId, data);
        this.isSubmit = isSubmit;
        this.userAnswer = userAnswer;
        this.answer = answer;
    }

    @Override
    protected void convert(BaseViewHolder helper, String option) {
        TextView textView = helper.getView(R.id.option_name_tv);
        // Before submission the correct answer is not consulted, so it may still be unset here;
        // the user answer object must not be null.
        if (!isSubmit) {
            if (option.equals(userAnswer.getAnswer())) {
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.background));
                textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.child_en_option_right));
            }else {
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.child_en_option_default));
            }
        } else {

            // After submission the correct option gets the right style whether or not the user
            // picked it, so the first two branches give the same look.
            if (answer.equals(option) && option.equals(userAnswer.getAnswer())){
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.background));
                textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.child_en_option_right));
            }else if (answer.equals(option)) {//用户没答对的 则提示正确答案
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.background));
                textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.child_en_option_right));
            }else if (option.equals(userAnswer.getAnswer())){
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.background));
                textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.child_en_option_error));
            }else {
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.child_en_option_default));
            }

        }

        textView.setText(option);

    }

    /**
     * None of the three setters refreshes the list; call notifyDataSetChanged afterwards to redraw
     * rows.
     */
    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public void setUserAnswer(ChildEnLetterChoiceEntity.UserAnswer userAnswer) {
        this.userAnswer = userAnswer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
