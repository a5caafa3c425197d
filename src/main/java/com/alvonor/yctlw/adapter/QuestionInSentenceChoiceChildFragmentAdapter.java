/*
 * Lists a choice question's options as rows labelled with a letter from A to D, followed by the
 * option text from QuestionUtils. After submission, the rows are colored to compare the user's
 * answer with the standard one. The user's answer arrives through initMyAnswer, which redraws the
 * list. Before submission, every row shows the gray default. Coloring uses the first getAnswer
 * entry and myAanswer, both compared in lower case.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.QuestionUtils;

public class QuestionInSentenceChoiceChildFragmentAdapter extends BaseAdapter {
    private QuestionUtils questionUtils;
    private Context context;

    /**
     * Letter labels indexed by row; the option list may hold at most four entries, since getCount
     * follows its size and getView indexes this array by the same position.
     */
    private String[] options = new String[]{"A", "B", "C", "D"};
    /**
     * The letter the user chose, such as "B"; initMyAnswer must set it before a submitted question
     * is drawn, because getView calls toLowerCase on it.
     */
    private String myAanswer;

    public QuestionInSentenceChoiceChildFragmentAdapter(QuestionUtils choiceQuestionUtils, Context context) {
        this.questionUtils = choiceQuestionUtils;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Zero when either the question or its option list is null.
        return questionUtils != null ? questionUtils.getOption() != null ? questionUtils.getOption().size() : 0 : 0;
    }

    @Override
    public Object getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionHolderView holderView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.question_in_sentence_choice_child_fragment_list_item, parent, false);
            holderView = new QuestionHolderView();
            holderView.option = convertView.findViewById(R.id.choice_question_fragment_list_option);
            convertView.setTag(holderView);
        } else {
            holderView = (QuestionHolderView) convertView.getTag();
        }
        // Row text is the letter, a dot, then the option text, e.g. "A." followed by the first
        // option.
        holderView.option.setText(options[position] + "." + questionUtils.getOption().get(position));
        if (questionUtils.isSubmit()) {
            String option = options[position].toLowerCase();
            // Only the first answer entry counts, trimmed as the fragment's check does. Comparisons
            // ignore case, so "b" matches "B".
            String answer = questionUtils.getAnswer().get(0).trim().toLowerCase();
            //如果选项是所选答案，那么展示为红色
            if (option.equals(myAanswer.toLowerCase())
                    && !myAanswer.toLowerCase().equals(answer)) {
                // Red styling marks the row the user chose when that choice differs from the
                // answer. For example, with myAanswer "B" and answer "c", row B turns red and row
                // C turns green further down.
                holderView.option.setBackground(ContextCompat.getDrawable(context, R.drawable.f67a54_semi_shape));
                holderView.option.setTextColor(ContextCompat.getColor(context, R.color.background));
            } else {
                // Every other row is reset to gray, because a recycled view would otherwise keep
                // the previous row's colors.
                holderView.option.setBackground(ContextCompat.getDrawable(context, R.drawable.e6e6e6_semi_shape));
                holderView.option.setTextColor(ContextCompat.getColor(context, R.color.A2));
            }
            //如果选项是标准答案，那么展示为绿色
            if (option.equals(answer)) {
                // Applied after the red/gray step, so the standard answer's row is always green.
                // For example, with myAanswer "c" and answer "c", the red test fails and gray is
                // set, then this step overrides it with green.
                holderView.option.setBackground(ContextCompat.getDrawable(context, R.drawable.s80db30_semi_shape));
                holderView.option.setTextColor(ContextCompat.getColor(context, R.color.background));
            }
        } else {//还未提交展示默认状态
            holderView.option.setBackground(ContextCompat.getDrawable(context, R.drawable.e6e6e6_semi_shape));
            holderView.option.setTextColor(ContextCompat.getColor(context, R.color.A2));
        }


        return convertView;
    }

    /**
     * 设置我的答案
     *
     * @param myAnswer 我的答案
     */
    public void initMyAnswer(String myAnswer) {
        this.myAanswer = myAnswer;
        notifyDataSetChanged();
    }

    private class QuestionHolderView {
        private TextView option;
    }
}
