/*
 * Lists the answer choices for one selected blank of a cloze sentence. Each row is colored by
 * whether the exercise was submitted, whether the row is the right answer and whether it is the
 * user's pick. A SpotReadSentenceClozeUtil supplies the per-mode option lists, the per-mode user
 * answers and one shared list of correct answers. spotReadClozeSpeed picks which of them are read:
 * 1 reads plain strings, while 0 and 2 read OptionUtil groups. The constructor loads data through
 * initData, initSelcePosition swaps in another blank's options and redraws, and a listener reports
 * taps on a row's extra-options button.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.OptionUtil;
import com.alvonor.yctlw.utils.SpotReadSentenceClozeUtil;

import java.util.List;

public class CustomClozeOptionFragmentListAdapter extends BaseAdapter {

    /**
     * Option groups used in modes 0 and 2; when answers are matched, each row's getOptions()
     * strings stand for that row.
     */
    private List<OptionUtil> optionUtils;//选项组集合
    private List<String> options;//选项集合
    private List<String> answers;//答案集合
    /**
     * User answers for the current mode, indexed by blank; answers is shared by all modes, and
     * both are read at selectPosition.
     */
    private List<String> myAnswers;//用户答案集合


    private Context context;
    /**
     * Six labels indexed by row position, so getView can label at most six options.
     */
    private String[] optionHead = new String[]{"A、", "B、", "C、", "D、", "E、", "F、"};
    private int selectPosition;//当前选中空的位置
    private SpotReadSentenceClozeUtil spotReadSentenceClozeUtil;
    private OnOptionMoreItemClickListenser optionMoreItemClickListenser;


    public void setOptionMoreItemClickListenser(OnOptionMoreItemClickListenser optionMoreItemClickListenser) {
        this.optionMoreItemClickListenser = optionMoreItemClickListenser;
    }

    public interface OnOptionMoreItemClickListenser {
        void onOptionMoreClick(int position);
    }

    /**
     * Mode switch read throughout: 1 uses options, 0 and 2 use optionUtils, and 0 and 2 differ in
     * how row text is cut and which submit flag is read.
     */
    private int spotReadClozeSpeed;

    /**
     * With a null util nothing is loaded, the lists stay null and getCount reports zero; otherwise
     * selectPosition must be a valid blank index for the util's lists.
     */
    public CustomClozeOptionFragmentListAdapter(Context context, SpotReadSentenceClozeUtil spotReadSentenceClozeUtil, int selectPosition, int spotReadClozeSpeed) {
        this.context = context;
        this.spotReadSentenceClozeUtil = spotReadSentenceClozeUtil;
        this.spotReadClozeSpeed = spotReadClozeSpeed;
        if (spotReadSentenceClozeUtil != null) {
            this.selectPosition = selectPosition;
            initData();
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        if (spotReadClozeSpeed == 1) {
            if (options != null) {
                count = options.size();
            }
        } else {
            if (optionUtils != null) {
                count = optionUtils.size();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (spotReadClozeSpeed == 1) {
            if (options != null) {
                return options.get(position).trim();
            }
        } else {
            if (optionUtils != null) {
                String optin = optionUtils.get(position).getOptin();
                return optin.substring(0, optin.indexOf("[")).trim();
            }
        }
        return null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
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
        String optionText = "";
        // The user's answer for the selected blank drives the colors in every mode, so myAnswers
        // must be loaded and long enough to reach selectPosition.
        String myAnswer = myAnswers.get(selectPosition);
        if (spotReadClozeSpeed == 1) {
            optionText = options.get(position);
            if (spotReadSentenceClozeUtil.isSubmit()) {
                //已提交
                String answer = answers.get(selectPosition);
                // Spaces are stripped from both sides before comparing, so 'look up' and 'lookup'
                // match.
                if (optionText.replace(" ","").equals(answer.replace(" ",""))) {
                    //是正确答案
                    holder.tv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                    holder.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.ccf5e0_main_shape));
                } else {
                    // Reached only when the row is not the correct answer: the user's wrong pick
                    // gets red text, every other row gets A2 text on the gray_shape background.
                    if(optionText.replace(" ","").equals(myAnswer.replace(" ",""))){
                        holder.tv.setTextColor(ContextCompat.getColor(context, R.color.red));
                        holder.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.ccf5e0_main_shape));

                    }else{
                        //是非正确答案
                        holder.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.ccf5e0_gray_shape));
                        holder.tv.setTextColor(ContextCompat.getColor(context, R.color.A2));
                    }
                }
            } else {
                //未提交
                if (optionText.replace(" ","").equals(myAnswer.replace(" ",""))) {
                    holder.tv.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
                    holder.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.ccf5e0_main_shape));
                } else {
                    holder.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.ccf5e0_gray_shape));
                    holder.tv.setTextColor(ContextCompat.getColor(context, R.color.A2));
                }
            }
        } else {
            // Bound again on every bind, so the callback receives the position this view currently
            // shows.
            holder.optionMore.setOnClickListener(v -> {
                if (optionMoreItemClickListenser != null) {
                    optionMoreItemClickListenser.onOptionMoreClick(position);
                }
            });
            boolean isSubmit;
            // Mode 2 shows the whole group string and reads isSubmit3; any other mode except 1
            // cuts the text before '[' and reads isSubmit2.
            if (spotReadClozeSpeed == 2) {
                optionText = optionUtils.get(position).getOptin().trim();
                isSubmit = spotReadSentenceClozeUtil.isSubmit3();
            } else {
                String optin = optionUtils.get(position).getOptin();
                optionText = optin.substring(0, optin.indexOf("[")).trim();
                isSubmit = spotReadSentenceClozeUtil.isSubmit2();
            }


            if (isSubmit) {
                String answer = answers.get(selectPosition);
                boolean isTrue = false;
                // A group row counts as correct if any of its options matches the answer once
                // spaces are removed; e.g. options ['run','ran'] with answer 'ran' mark the row
                // correct.
                for (String s : optionUtils.get(position).getOptions()) {
                    if (s.replace(" ","").equals(answer.replace(" ",""))) {
                        isTrue = true;
                        break;
                    }
                }
                if (isTrue) {
                    //是正确答案
                    holder.tv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                    holder.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.ccf5e0_main_shape));
                } else {
                    // The flag is reused to test whether this group holds the user's answer, which
                    // marks the row as the user's wrong pick.
                    isTrue = false;
                    for (String s : optionUtils.get(position).getOptions()) {
                        if (s.replace(" ","").equals(myAnswer.replace(" ",""))) {
                            isTrue = true;
                            break;
                        }
                    }
                   if(isTrue){
                       holder.tv.setTextColor(ContextCompat.getColor(context, R.color.red));
                       holder.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.ccf5e0_main_shape));

                   }else{
                       //是非正确答案
                       holder.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.ccf5e0_gray_shape));
                       holder.tv.setTextColor(ContextCompat.getColor(context, R.color.A2));
                   }
                }
            } else {
                // Unsubmitted group rows are highlighted when any of their options matches the
                // user's current answer.
                boolean isTrue = false;
                for (String s : optionUtils.get(position).getOptions()) {
                    if (s.replace(" ","").equals(myAnswer.replace(" ",""))) {
                        isTrue = true;
                        break;
                    }
                }
                if (isTrue) {
                    holder.tv.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
                    holder.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.ccf5e0_main_shape));
                } else {
                    holder.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.ccf5e0_gray_shape));
                    holder.tv.setTextColor(ContextCompat.getColor(context, R.color.A2));
                }

            }
        }


        // Prefixes the label by row index, e.g. row 1 shows 'B、' before its text.
        holder.tv.setText(String.valueOf(optionHead[position] + optionText));
        return convertView;
    }

    /**
     * 初始化选择的空位置
     *
     * @param position 空位置
     */
    public void initSelcePosition(int position) {
        // Swaps in the given blank's option list for the current mode and redraws; myAnswers and
        // answers are not reloaded because they are already indexed by blank. A mode other than 0,
        // 1 or 2 keeps the old list.
        selectPosition = position;
        if (spotReadClozeSpeed == 0) {
            optionUtils = spotReadSentenceClozeUtil.getOptions2().get(position);
        } else if (spotReadClozeSpeed == 1) {
            options = spotReadSentenceClozeUtil.getOptions().get(position);
        } else if (spotReadClozeSpeed == 2) {
            optionUtils = spotReadSentenceClozeUtil.getOptions3().get(position);
        }
        notifyDataSetChanged();

    }


    /**
     * 初始化数据
     */
    public void initData() {
        // Loads the option list for selectPosition and the user-answer list of the current mode;
        // the correct answers come from getAnswers() whatever the mode.
        if (spotReadClozeSpeed == 0) {
            optionUtils = spotReadSentenceClozeUtil.getOptions2().get(selectPosition);
            myAnswers = spotReadSentenceClozeUtil.getMyAnswers2();
        } else if (spotReadClozeSpeed == 1) {
            options = spotReadSentenceClozeUtil.getOptions().get(selectPosition);
            myAnswers = spotReadSentenceClozeUtil.getMyAnswers();
        } else if (spotReadClozeSpeed == 2) {
            optionUtils = spotReadSentenceClozeUtil.getOptions3().get(selectPosition);
            myAnswers = spotReadSentenceClozeUtil.getMyAnswers3();

        }
        answers = spotReadSentenceClozeUtil.getAnswers();

    }

    /**
     * 初始化播放速度
     *
     * @param position
     */
    public void setSpotReadClozeSpeed(int position) {
        // Only the mode is stored; nothing is reloaded or redrawn here, so initData or
        // initSelcePosition must run afterwards for the lists to match.
        spotReadClozeSpeed = position;
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    private class HolderView {

        TextView tv;
        RelativeLayout optionBg;
        Button optionMore;
        TextView answerIndexTv;

    }
}
