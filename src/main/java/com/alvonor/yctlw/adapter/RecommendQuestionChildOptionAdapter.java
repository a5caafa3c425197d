/*
 * Draws lettered answer options for a question, marking the chosen one. After submission it
 * colours the correct option and, if the chosen one is wrong, colours that one red. It shows play
 * controls on the correct option only when timing data exist. A horn animation runs on the single
 * option set through setAnimPosition. initData and setAnimPosition change this state and redraw
 * the list.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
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

public class RecommendQuestionChildOptionAdapter extends BaseAdapter {

    private List<String> options;
    private Context context;
    /**
     * Index of the chosen option, with -1 meaning none is chosen.
     */
    private int userAnswer;
    private boolean isSubmit;
    private String answer;
    /**
     * Index of the option whose horn animates, with -1 meaning none.
     */
    private int animPosition = -1;
    /**
     * When non-empty, the correct option shows its play button and horn after submission.
     */
    private List<String> times;

    public RecommendQuestionChildOptionAdapter(Context context, List<String> options, int userAnswer, String answer, boolean isSubmit, List<String> times) {
        this.context = context;
        this.options = options;
        this.userAnswer = userAnswer;
        this.answer = answer;
        this.isSubmit = isSubmit;
        this.times=times;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    /**
     * Returns null and 0 for every position, so callers work from positions rather than items.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        HolderView holderView = null;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.recommend_question_child_option_adapter, parent, false);
            holderView.tv = (TextView) convertView.findViewById(R.id.sentence_fragment_list_adapter_tv);
            holderView.iv = (Button) convertView.findViewById(R.id.sentence_fragment_list_adapter_iv);
            holderView.bg = (RelativeLayout) convertView.findViewById(R.id.recommend_question_child_option_bg);
            holderView.horn = (ImageButton) convertView.findViewById(R.id.recommend_question_child_option_horn);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        // The letter prefix comes from the position, so option 0 reads "A." if get26Letter starts
        // at A. There must be no more options than letters.
        holderView.tv.setText(Utils.get26Letter()[position] + "." + options.get(position));

        if (userAnswer == position) {
            holderView.bg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_main_shape));
        } else {
            holderView.bg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_gray_shape));
        }

        // Requires the horn background to be an AnimationDrawable. When it stops, it goes back to
        // frame 0 so a reused view shows the resting icon.
        AnimationDrawable animationDrawable = ((AnimationDrawable) holderView.horn.getBackground());
        if (animPosition == position) {
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        } else {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }
        }

        // Correctness compares the option's letter with the trimmed answer, ignoring case, so an
        // answer of " b" matches option 1.
        if (isSubmit) {
            if (position == userAnswer) {
                if (Utils.get26Letter()[userAnswer == -1 ? 26 : userAnswer].equalsIgnoreCase(answer.trim())) {
                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                    // Play controls appear only when times is non-null and non-empty.
                    if (times != null &&times.size() > 0){
                        holderView.iv.setVisibility(View.VISIBLE);
                        holderView.horn.setVisibility(View.VISIBLE);
                    } else {
                        holderView.iv.setVisibility(View.GONE);
                        holderView.horn.setVisibility(View.GONE);
                    }
                } else {
                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.red));
                    holderView.iv.setVisibility(View.GONE);
                    holderView.horn.setVisibility(View.GONE);
                }
            } else {
                // An unchosen row is still marked correct when its letter equals the trimmed
                // answer, ignoring case.
                if (Utils.get26Letter()[position].equalsIgnoreCase(answer.trim())) {
                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                    if (times != null &&times.size() > 0){
                        holderView.iv.setVisibility(View.VISIBLE);
                        holderView.horn.setVisibility(View.VISIBLE);
                    } else {
                        holderView.iv.setVisibility(View.GONE);
                        holderView.horn.setVisibility(View.GONE);
                    }
                } else {
                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
                    holderView.iv.setVisibility(View.GONE);
                    holderView.horn.setVisibility(View.GONE);
                }
            }
        } else {
            // Before submission, every option is grey with its controls hidden, whatever its
            // answer.
            holderView.iv.setVisibility(View.GONE);
            holderView.horn.setVisibility(View.GONE);
            holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
        }
        return convertView;
    }

    public void initData(int userAnswer, boolean isSubmit) {
        this.userAnswer = userAnswer;
        this.isSubmit = isSubmit;
        notifyDataSetChanged();
    }

    //设置播放动画的选项位置
    public void setAnimPosition(int animPosition) {
        this.animPosition = animPosition;
        notifyDataSetChanged();
    }

    private class HolderView {
        TextView tv;
        Button iv;
        RelativeLayout bg;
        ImageButton horn;
    }

}
