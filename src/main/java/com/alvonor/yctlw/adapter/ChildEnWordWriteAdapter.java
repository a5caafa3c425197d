/*
 * Shows the user's written entries for a word-writing exercise as text, one row per entry. Once
 * submitted, a filled entry turns the title-bar colour when it equals the correct answer at the
 * same position and red otherwise. Unfilled entries, and all entries before submission, stay
 * black. The setters only store new state and do not redraw.
 */
package com.alvonor.yctlw.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ChildEnWordWriteEntity;

import java.util.List;

public class ChildEnWordWriteAdapter extends BaseQuickAdapter<ChildEnWordWriteEntity.UserAnswer,BaseViewHolder> {
    /**
     * Correct answers in row order, read by layout position, so there must be one per displayed
     * row.
     */
    private List<String> answers;
    private boolean isSubmit;

    public ChildEnWordWriteAdapter(int layoutResId, List<ChildEnWordWriteEntity.UserAnswer> data, List<String> answers,boolean isSubmit) {
        super(layoutResId, data);
        this.answers = answers;
        this.isSubmit = isSubmit;
    }

    @Override
    protected void convert(BaseViewHolder helper, ChildEnWordWriteEntity.UserAnswer answer) {
        TextView textView = helper.getView(R.id.write_tv);
        // The text colour is set on every path, so a recycled row never keeps red or the title-bar
        // colour from a previous bind.
        if (answer.isFill()){
            if (isSubmit){
                if (answers.get(helper.getLayoutPosition()).equals(answer.getAnswer())){
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.title_bar_bg_color));
                }else {
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                }
            }else {
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            }
        }else {
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        }
        textView.setText(answer.getAnswer());
    }

    /**
     * Both setters only store the value; the caller must notify the adapter for rows to change.
     */
    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }
}
