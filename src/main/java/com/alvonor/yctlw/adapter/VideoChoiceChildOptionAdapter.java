/*
 * Lists the options of one multiple-choice question as lettered rows and colours them by result
 * once submitted. Before submission every row looks neutral. After submission the user's pick
 * turns green or red, and the correct option turns green even when it was not picked; green rows
 * also show an extra button and a horn when times is non-empty. setAnimPosition marks one row
 * whose horn animation runs while the others are stopped and reset, and initData updates the pick
 * and the submitted flag. Both setters redraw the whole list.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class VideoChoiceChildOptionAdapter extends BaseAdapter {

    private List<String> options;
    private Context context;
    /**
     * Index of the chosen option.
     */
    private int userAnswer;
    /**
     * Letter of the correct option; the checks below ignore case.
     */
    private String answer;
    private boolean isSubmit;
    private List<String> times;
    /**
     * Row whose horn animates; -1 animates none.
     */
    private int animPosition = -1;

    public VideoChoiceChildOptionAdapter(Context context, List<String> options,
                                         int userAnswer, String answer, boolean isSubmit,List<String> times
    ) {
        super();
        this.context = context;
        this.options = options;
        this.userAnswer = userAnswer;
        this.answer = answer;
        this.isSubmit = isSubmit;
        this.times = times;
    }

    @Override
    public int getCount() {
        // options must be non-null, and the count is its size.
        return options.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.video_choice_child_option_adapter, parent, false);
            holderView.tv = convertView.findViewById(R.id.sentence_fragment_list_adapter_tv);
            holderView.iv = convertView.findViewById(R.id.sentence_fragment_list_adapter_iv);
            holderView.bg = convertView.findViewById(R.id.recommend_question_child_option_bg);
            holderView.horn = convertView.findViewById(R.id.recommend_question_child_option_horn);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        // The horn's background must be an AnimationDrawable, because the casts below depend on
        // it.
        Drawable animationDrawable = holderView.horn.getBackground();
        // Each row is labelled with the entry at its own index from Utils.get26Letter, followed by
        // a dot and the option text.
        String optionsText = Utils.get26Letter()[position] + ".";
        optionsText += options.get(position);
        holderView.tv.setText(optionsText);
        // A recycled row may carry a running animation from another position, so each bind starts
        // the animation only for animPosition and otherwise stops it and returns to the first
        // frame.
        if (animPosition == position) {
            if(!((AnimationDrawable) animationDrawable).isRunning()) {
                ((AnimationDrawable) animationDrawable).start();
            }
        } else {
            if(((AnimationDrawable) animationDrawable).isRunning()) {
                ((AnimationDrawable) animationDrawable).stop();
                ((AnimationDrawable) animationDrawable).selectDrawable(0);
            }
        }
        // Every branch below sets background, text colour and both extras' visibility, because a
        // recycled row keeps whatever the previous option left.
        if (isSubmit) {//是否已经提交
            if (position == userAnswer) {//是否是用户选择的答案
                holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.white));
                // In this branch userAnswer equals position, so the letter looked up is this row's
                // own letter.
                String itemAnswer = Utils.get26Letter()[userAnswer == -1 ? 26 : userAnswer];
                // A correct pick turns green and shows the extras only when times has entries; a
                // wrong pick turns red with the extras hidden.
                if (itemAnswer.equalsIgnoreCase(answer.trim())) {//是否是正确答案
                    //显示正确的bg
                    holderView.bg.setBackground(ContextCompat.getDrawable(context, R.drawable.s80db30_semi_shape));
                    if (times != null && times.size() > 0) {
                        holderView.iv.setVisibility(View.VISIBLE);
                        holderView.horn.setVisibility(View.VISIBLE);
                    } else {
                        holderView.iv.setVisibility(View.GONE);
                        holderView.horn.setVisibility(View.GONE);
                    }
                } else {
                    holderView.bg.setBackground(ContextCompat.getDrawable(context, R.drawable.f67a54_semi_shape));
                    holderView.iv.setVisibility(View.GONE);
                    holderView.horn.setVisibility(View.GONE);
                }
            } else {
                // Among rows the user did not pick, the correct one is still shown in green with
                // white text, and all others stay neutral.
                if (Utils.get26Letter()[position].equalsIgnoreCase(answer)) {//是否是正确答案
                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holderView.bg.setBackground(ContextCompat.getDrawable(context, R.drawable.s80db30_semi_shape));
                    if (times != null && times.size() > 0) {
                        holderView.iv.setVisibility(View.VISIBLE);
                        holderView.horn.setVisibility(View.VISIBLE);
                    } else {
                        holderView.iv.setVisibility(View.GONE);
                        holderView.horn.setVisibility(View.GONE);
                    }
                } else {
                    holderView.bg.setBackground(ContextCompat.getDrawable(context, R.drawable.e6e6e6_semi_shape));
                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
                    holderView.iv.setVisibility(View.GONE);
                    holderView.horn.setVisibility(View.GONE);
                }
            }
        } else {
            //显示原始的背景
            holderView.iv.setVisibility(View.GONE);
            holderView.horn.setVisibility(View.GONE);
            holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
            holderView.bg.setBackground(ContextCompat.getDrawable(context, R.drawable.e6e6e6_semi_shape));
        }
        return convertView;
    }

    /**
     * Redraws all rows with the new pick and submitted state.
     */
    public void initData(int userAnswer, boolean isSubmit) {
        this.userAnswer = userAnswer;
        this.isSubmit = isSubmit;
        notifyDataSetChanged();
    }

    public void setAnimPosition(int animPosition) {
        this.animPosition = animPosition;
        notifyDataSetChanged();
    }

    /**
     * Child views cached on first inflation and reused through the row's tag.
     */
    private class HolderView {
        TextView tv;
        Button iv;
        RelativeLayout bg;
        ImageButton horn;
    }
}
