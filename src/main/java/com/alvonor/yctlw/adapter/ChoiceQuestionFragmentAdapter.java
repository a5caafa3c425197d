/*
 * Renders the options of one multiple-choice question as list rows lettered A to D, with text from
 * the QuestionUtils option list. Before submission every row gets the default background. Once
 * submitted, each row's letter is checked against the first correct answer and the chosen index to
 * pick the true, error or default background.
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
import com.alvonor.yctlw.utils.Utils;

public class ChoiceQuestionFragmentAdapter extends BaseAdapter {

    private Context context;
    /**
     * Fixed letter labels that getItem and getView index directly, so only positions 0 to 3 have a
     * label.
     */
    private String[] options = new String[]{"A", "B", "C", "D"};
    private String myAnswer;
    private QuestionUtils questionUtils;
    public ChoiceQuestionFragmentAdapter(QuestionUtils questionUtils, Context context) {
        this.questionUtils = questionUtils;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Row count follows the option list, not the four labels; a null helper or null option
        // list gives an empty list.
        if(questionUtils != null && questionUtils.getOption() != null){
            return questionUtils.getOption().size();
        }
        return 0;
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
        QuestionHolderView questionHolderView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.choice_question_fragment_list_item, parent, false);
            questionHolderView = new QuestionHolderView();
            questionHolderView.option = (TextView) convertView.findViewById(R.id.choice_question_fragment_list_option);
            convertView.setTag(questionHolderView);
        } else {
            questionHolderView = (QuestionHolderView) convertView.getTag();
        }
        questionHolderView.option.setText(Utils.getSpanned(options[position] + "." + questionUtils.getOption().get(position), false, "", true));
        if (questionUtils.isSubmit()) {
            String localOPtion = options[position].toLowerCase();
            String trueAnswer = questionUtils.getAnswer().get(0).toLowerCase();
            // getMyAnswer is an index into options, with -1 for no choice; that maps to an empty
            // string, so no row matches it and no error background appears.
            String myAnswer = questionUtils.getMyAnswer() == -1 ? "" : options[questionUtils.getMyAnswer()].toLowerCase();
            // Example: correct answer B, chosen index 0. Row A matches the choice but not the
            // answer, so it turns red; row B gets the true background below; C and D stay default.
            if (localOPtion.equals(myAnswer.toLowerCase()) && !myAnswer.toLowerCase().equals(trueAnswer)) {
                questionHolderView.option.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_error));
            }else {
                questionHolderView.option.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_default));
            }
            // Runs after the error/default choice, so the correct row always ends with the true
            // background, even when it was the chosen one.
            if (localOPtion.equals(trueAnswer)) {
                questionHolderView.option.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_true));
            }
        }else {
            questionHolderView.option.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_default));

        }
        return convertView;
    }
    public void initMyAnswer(String answer){
        this.myAnswer = answer;
        notifyDataSetChanged();
    }

    private class QuestionHolderView {
        private TextView option;
    }
}
