/*
 * Shows the options of a fill-in question as text, greying out an option once it is marked
 * selected. Only each option's own select flag and text decide how a row looks. The submit state
 * and answer lists are stored through the constructor and setters, and no row is redrawn when they
 * change.
 */
package com.alvonor.yctlw.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ChildEnFillEntity;

import java.util.List;

public class ChildEnOptionAdapter extends BaseQuickAdapter<ChildEnFillEntity.Option,BaseViewHolder> {

    private boolean isSubmit;
    private List<ChildEnFillEntity.UserAnswer> userAnswer;
    private List<String> answer;

    public ChildEnOptionAdapter(int resId, List<ChildEnFillEntity.Option> data, boolean isSubmit, List<ChildEnFillEntity.UserAnswer> userAnswer,List<String> answer) {
        super(resId, data);
        this.isSubmit = isSubmit;
        this.userAnswer = userAnswer;
        this.answer = answer;

    }

    @Override
    protected void convert(BaseViewHolder helper, ChildEnFillEntity.Option option) {
        TextView textView = helper.getView(R.id.option_name_tv);
        // Selected options get the text_gray9 colour and all others A2; the colour is set in both
        // branches so recycled rows do not keep the old one.
        if (option.isSelect()){
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.text_gray9));
        }else {
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.A2));
        }
        textView.setText(option.getAnswer());
    }

    /**
     * Stores the value only; no row is redrawn.
     */
    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public void setUserAnswer(List<ChildEnFillEntity.UserAnswer> userAnswer) {
        this.userAnswer = userAnswer;
    }

    public void setAnswer(List<String> answer) {
        this.answer = answer;
    }
}
