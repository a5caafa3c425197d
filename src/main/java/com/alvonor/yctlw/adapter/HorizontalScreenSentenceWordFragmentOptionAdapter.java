/*
 * Fills a multiple-choice list in which the user picks options in order. Each row shows a letter
 * label, the word text and a badge with the option's place in userAnswer. After submission each
 * row also shows its place in answer, with a background for right, wrong or untouched. Badge
 * changes slide the option text and fade the badge. initData swaps the submission state and both
 * lists, then rebinds.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Log;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;

public class HorizontalScreenSentenceWordFragmentOptionAdapter extends BaseAdapter {

    private Context context;
    /**
     * Labels are looked up by position, so wordUtils may hold at most six entries.
     */
    private String[] options = new String[]{"A、", "B、", "C、", "D、", "E、", "F、"};
    /**
     * 0 shows name, phonogram and translation. Any other value shows only the translation.
     */
    private int fragmentType;
    private List<WordUtil> wordUtils;
    /**
     * Positions the user picked, in the order picked. A position's index plus one is the badge
     * number shown.
     */
    private List<Integer> userAnswer;
    /**
     * Positions of the right options in their required order, compared index by index with
     * userAnswer.
     */
    private List<Integer> answer;
    private boolean isSubmit;
    /**
     * Set only by the constructor. When true, the staggered badge fade-in is skipped, so an
     * adapter built already submitted shows results without animation.
     */
    private boolean initSubmit;

    public HorizontalScreenSentenceWordFragmentOptionAdapter(Context context, int fragmentType, List<WordUtil> wordUtils, List<Integer> userAnswer, List<Integer> answer, boolean initSubmit) {
        this.context = context;
        this.fragmentType = fragmentType;
        this.wordUtils = wordUtils;
        this.userAnswer = userAnswer;
        this.answer = answer;
        this.initSubmit = initSubmit;
        this.isSubmit = initSubmit;
    }

    @Override
    public int getCount() {
        if (wordUtils != null) {
            return wordUtils.size();
        } else {
            return 0;
        }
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.horizontal_screen_sentence_word_fragment_option_adapter,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.userAnswerPositionTv = convertView.findViewById(R.id.answer_position);
            viewHolder.optionNameTv = convertView.findViewById(R.id.option_title);
            viewHolder.answerPositionTv = convertView.findViewById(R.id.user_answer_position);
            viewHolder.answerBg = convertView.findViewById(R.id.answer_bg);
            // Measures the badge once with no size limit when the row is inflated. The width
            // stored here is what later slide animations use.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            viewHolder.userAnswerPositionTv.measure(w, h);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String wordStr;
        if (fragmentType == 0) {
            wordStr = wordUtils.get(position).getWordName() + " " + wordUtils.get(position).getWordPhonogram()
                    + " " + wordUtils.get(position).getWordTranslate();
        } else {
            wordStr = wordUtils.get(position).getWordTranslate();
        }
        viewHolder.optionNameTv.setText(options[position] + wordStr);
        // The length check counts only the word text, not the label. For example, a 37-character
        // string drops to 14sp while 36 characters stay at 16sp.
        if (wordStr.length() >= 37) {
            viewHolder.optionNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            viewHolder.optionNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        if (userAnswer.contains(position)) {
            // For example, userAnswer [2, 0] gives position 0 the badge "2" and position 2 the
            // badge "1".
            viewHolder.userAnswerPositionTv.setText(String.valueOf(userAnswer.indexOf(position) + 1));
            // The current visibility of the recycled view is checked, so the slide and fade run
            // only when this row view changes between shown and hidden, not on every rebind.
            if (viewHolder.userAnswerPositionTv.getVisibility() != View.VISIBLE) {
                viewHolder.userAnswerPositionTv.setVisibility(View.VISIBLE);
                int w = viewHolder.userAnswerPositionTv.getMeasuredWidth();
                viewHolder.optionNameTv.startAnimation(getTranslateAnimation(0, w));
                viewHolder.userAnswerPositionTv.startAnimation(getAlphaAnimation(0));
            }
        } else {
            viewHolder.userAnswerPositionTv.setText("");
            if (viewHolder.userAnswerPositionTv.getVisibility() == View.VISIBLE) {
                viewHolder.userAnswerPositionTv.setVisibility(View.GONE);
                int w = viewHolder.userAnswerPositionTv.getMeasuredWidth();
                // Passing -w makes the text start w pixels to the right and slide back to rest as
                // the badge fades out.
                viewHolder.optionNameTv.startAnimation(getTranslateAnimation(0, -w));
                viewHolder.userAnswerPositionTv.startAnimation(getAlphaAnimation2(0));
            }
        }

        if (isSubmit) {
            boolean isAnwser = answer.contains(position);
            boolean isUserAnwser = userAnswer.contains(position);
            // A row counts as right only when the user picked it and put it at the same place as
            // in answer. A right option picked in the wrong order falls through to the error
            // branch.
            if (isAnwser && isUserAnwser
                    && userAnswer.indexOf(position) == answer.indexOf(position)) {
                viewHolder.answerPositionTv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                viewHolder.answerPositionTv.setVisibility(View.VISIBLE);
                viewHolder.answerPositionTv.setText(String.valueOf(answer.indexOf(position) + 1));
                viewHolder.answerBg.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_true));
                viewHolder.answerPositionTv.setVisibility(View.VISIBLE);
                if (!initSubmit) {
                    // Badges fade in one after another by their place in answer. For example,
                    // answer [3, 1] shows position 3 at once and position 1 after 500 ms.
                    int delayMillis = answer.indexOf(position);
                    viewHolder.answerPositionTv.startAnimation(getAlphaAnimation(delayMillis * 500));
                }
            } else if (!isAnwser && !isUserAnwser) {
                viewHolder.answerPositionTv.setVisibility(View.GONE);
                viewHolder.answerBg.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_default));
            } else {
                // Wrong rows still show the correct order number if the option belongs to the
                // answer. Otherwise they show no badge, and both kinds get the error background.
                if (isAnwser) {
                    viewHolder.answerPositionTv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                    viewHolder.answerPositionTv.setVisibility(View.VISIBLE);
                    viewHolder.answerPositionTv.setText(String.valueOf(answer.indexOf(position) + 1));
                    if (!initSubmit) {
                        int delayMillis = answer.indexOf(position);
                        viewHolder.answerPositionTv.startAnimation(getAlphaAnimation(delayMillis * 500));
                    }
                } else {
                    viewHolder.answerPositionTv.setVisibility(View.GONE);
                }
                viewHolder.answerBg.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_error));
            }
        } else {
            viewHolder.answerPositionTv.setVisibility(View.GONE);
            viewHolder.answerBg.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_default));
        }
        return convertView;
    }

    private TranslateAnimation getTranslateAnimation(int delayMillis, int w) {
        Log.d("width", "width=" + w);
        // The text starts -w pixels from its resting place and moves to 0 over 500 ms. For
        // example, w = 40 slides it in from 40 pixels to the left.
        TranslateAnimation translateAnimation = new TranslateAnimation(-w, 0, 0, 0);
        translateAnimation.setDuration(500L);
        translateAnimation.setStartOffset(delayMillis);
        return translateAnimation;
    }

    private AlphaAnimation getAlphaAnimation(int delayMillis) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500L);
        alphaAnimation.setStartOffset(delayMillis);
        return alphaAnimation;
    }

    /**
     * Reverse of getAlphaAnimation: fades from opaque to transparent over 500 ms.
     */
    private AlphaAnimation getAlphaAnimation2(int delayMillis) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500L);
        alphaAnimation.setStartOffset(delayMillis);
        return alphaAnimation;
    }

    class ViewHolder {
        TextView optionNameTv;
        TextView answerPositionTv;
        RelativeLayout answerBg;
        TextView userAnswerPositionTv;
    }

    /**
     * Replaces the lists rather than reading them live, so the host passes the current ones on
     * each change.
     */
    public void initData(boolean isSubmit, List<Integer> userAnswer, List<Integer> answer) {
        this.isSubmit = isSubmit;
        this.userAnswer = userAnswer;
        this.answer = answer;
        notifyDataSetChanged();
    }

}
