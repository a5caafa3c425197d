/*
 * Binds quiz options to list rows, each row showing a letter label and the option text, and, when
 * the learner picked that option, the position of that pick among their answers. The constructor
 * reads the learner's answers and the correct answers from the SpotReadSentenceWordUtil once.
 * getView then matches every row against those lists and, after submission, colours the row's text
 * by whether the pick at that position was right. When id is 0, each row also shows a button that
 * reports its position to the registered listener.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.OptionUtil;
import com.alvonor.yctlw.utils.SpotReadSentenceWordUtil;

import java.util.List;

public class SpotReadSentenceWordChildFragmentListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Zero gives rows the extra button and the raw option text; any other value hides the button
     * and drops everything up to the first "]".
     */
    private int id;
    private SpotReadSentenceWordUtil spotReadSentenceWordUtil;
    private OnOptionMoreItemClickListenser optionMoreItemClickListenser;
    /**
     * Labels exist for positions 0 through 5 only, and getView indexes this array by row position.
     */
    private String[] optionHead = new String[]{"A、", "B、", "C、", "D、", "E、", "F、"};
    /**
     * Both lists are read with the same index i, so answers.get(i) is the correct answer for the
     * learner's i-th pick.
     */
    private List<String> myAnswers, answers;

    public interface OnOptionMoreItemClickListenser {
        void onOptionMoreClick(int position);
    }

    public void setOptionMoreItemClickListenser(OnOptionMoreItemClickListenser optionMoreItemClickListenser) {
        this.optionMoreItemClickListenser = optionMoreItemClickListenser;
    }

    private List<OptionUtil> options;

    public SpotReadSentenceWordChildFragmentListAdapter(Context context, int id, List<OptionUtil> options,
                                                        SpotReadSentenceWordUtil spotReadSentenceWordUtil) {
        this.context = context;
        this.id = id;
        this.options = options;
        this.spotReadSentenceWordUtil = spotReadSentenceWordUtil;
        if (spotReadSentenceWordUtil != null) {
            this.myAnswers = spotReadSentenceWordUtil.getMyAnswers();
            this.answers = spotReadSentenceWordUtil.getAnswers();
        }
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position).getOptin();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder;
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.spot_read_sentence_word_fragment_option_adapter, parent, false);
            holder.tv = convertView.findViewById(R.id.spot_read_sentence_word_fragment_option_list_adapter_tv);
            holder.optionMore = convertView.findViewById(R.id.spot_read_sentence_word_fragment_option_list_adapter_option_more);
            holder.answerIndexTv = convertView.findViewById(R.id.spot_read_sentence_word_fragment_option_list_adapter_answer_index);
            holder.optionBg = convertView.findViewById(R.id.spot_read_sentence_word_fragment_option_list_adapter_bg);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        String optionText = options.get(position).getOptin();
        // For "[3]apple", indexOf gives 2, so the text becomes "apple". With no "]", indexOf
        // returns -1, the start index is 0, and the whole string is kept.
        if (id != 0) {
            // 取第一个"]"之后直到末尾的部分作为选项文字
            optionText = optionText.substring(optionText.indexOf("]") + 1, optionText.length());
            holder.optionMore.setVisibility(View.GONE);
        } else {
            holder.optionMore.setVisibility(View.VISIBLE);
            // The listener is attached on every bind, so a recycled button reports this row's
            // position rather than the one it was first built for.
            holder.optionMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optionMoreItemClickListenser != null) {
                        optionMoreItemClickListenser.onOptionMoreClick(position);
                    }
                }
            });
        }
        // This reset runs before matching because a recycled row may still carry the right or
        // wrong colour from an earlier position.
        holder.tv.setTextColor(ContextCompat.getColor(context, R.color.A2));
        boolean isChosen = false;
        for (int i = 0; i < myAnswers.size(); i++) {
            String s = myAnswers.get(i);
            // A pick counts when it is non-empty and the option's getOptions() contains it either
            // lowercased or as written. The loop stops at the first matching pick, so if two picks
            // match one option the lower index is shown.
            if (!TextUtils.isEmpty(s) && (options.get(position).getOptions().contains(s.toLowerCase()) || options.get(position).getOptions().contains(s))) {
                holder.answerIndexTv.setText(String.valueOf(i + 1));
                if (spotReadSentenceWordUtil.isSubmit()) {
                    // Spaces and case are ignored here, so a pick "New York" against the answer
                    // "newyork" gets the correct colour.
                    if (answers.get(i).replace(" ", "").toLowerCase().equals(s.replace(" ", "").toLowerCase())) {
                        holder.tv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                    } else {
                        holder.tv.setTextColor(ContextCompat.getColor(context, R.color.red));
                    }
                }
                isChosen = true;
                break;
            }
        }
        if (isChosen) {
            holder.optionBg.setBackground(ContextCompat.getDrawable(context,
                    R.drawable.f4f4f4_main_shape));
        } else {
            holder.optionBg.setBackground(ContextCompat.getDrawable(context,
                    R.drawable.f4f4f4_gray_shape));
            // The pick number is cleared so a recycled row does not show another row's number.
            holder.answerIndexTv.setText("");
        }
        holder.tv.setText(optionHead[position] + optionText);
        return convertView;
    }

    private class HolderView {
        TextView tv, answerIndexTv;
        Button optionMore;
        RelativeLayout optionBg;
    }
}
