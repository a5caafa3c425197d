/*
 * Renders the lettered options of one single-choice question and colors them once it is submitted.
 * Before submission every option gets the default background. After submission the correct option
 * gets the true background, the user's other choice gets the error background, and the rest stay
 * default. initAnswer updates the user's choice and the submitted flag, then redraws; the correct
 * index is fixed at construction.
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
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;

public class HorizontalScreenOverAllEnCnMateFragmentAdapter extends BaseAdapter {
    /**
     * Labels for positions 0 to 3; options must hold at most four entries, or the label lookup in
     * getView throws ArrayIndexOutOfBoundsException.
     */
    private String[] optionsTitle = {"A", "B", "C", "D"};
    private List<String> options;
    private Context context;
    private int fragmentType;
    private WordUtil wordUtil;
    /**
     * Like answer, an index into options; a value outside 0 to size-1, such as -1, matches no row
     * and marks nothing.
     */
    private int myAnswer;
    private int answer;
    private boolean isSubmit;

    public HorizontalScreenOverAllEnCnMateFragmentAdapter(boolean isSubmit, List<String> options, Context context, WordUtil wordUtil, int fragmentType, int myAnswer, int answer) {
        this.isSubmit = isSubmit;
        this.options = options;
        this.context = context;
        this.wordUtil = wordUtil;
        this.fragmentType = fragmentType;
        this.myAnswer = myAnswer;
        this.answer = answer;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        if (options != null) {
            return options.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.choice_question_fragment_list_item, parent, false);
            holder = new HolderView();
            holder.option = convertView.findViewById(R.id.choice_question_fragment_list_option);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        holder.option.setText(optionsTitle[position] + "." + options.get(position));

        if (isSubmit) {
            // For example, with answer 2 and myAnswer 0, row 2 is true, row 0 is error and rows 1
            // and 3 are default. When both are 2, only row 2 is marked, with the true background.
            if (position == answer && position == myAnswer) {
                holder.option.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_true));
            } else if (position == answer) {
                holder.option.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_true));
            } else if (position == myAnswer) {
                holder.option.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_error));
            } else {
                holder.option.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_default));
            }
        } else {
            holder.option.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_default));
        }

        return convertView;
    }

    public void initAnswer(int myAnswer, boolean isSubmit) {
        this.myAnswer = myAnswer;
        this.isSubmit = isSubmit;
        this.notifyDataSetChanged();
    }

    class HolderView {
        TextView option;
    }
}
