/*
 * Lists the answer choices for the selected gap of a sentence cloze exercise. Choices are colored
 * by the learner's pick and, after submission, by the correct answer. The mode from
 * Utils.getSpotReadClozeSpeed decides the data: mode 1 uses plain option strings, while modes 0
 * and 2 use OptionUtil entries that each bundle several accepted strings and get a "more" button.
 * initData loads the selected gap, the learner's answers and the answer key from the shared
 * SpotReadSentenceClozeUtil, and initSelcePosition moves to another gap. The mode is read again on
 * every call, so the loaded lists only fit while the mode stays the same.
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
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class SpotReadSentenceClozeChildFragmentListAdapter extends BaseAdapter {

    private SpotReadSentenceClozeUtil spotReadSentenceClozeUtil;
    /**
     * options is filled only in mode 1 and optionUtils only in modes 0 and 2; myAnswers and
     * answers are both indexed by the gap number selectPosition.
     */
    private List<String> options, answers, myAnswers;
    private List<OptionUtil> optionUtils;
    private int selectPosition;
    /**
     * Six labels, indexed directly by row position, so a gap can show at most six choices.
     */
    private String[] optionHead = {"A、", "B、", "C、", "D、", "E、", "F、",};
    private Context context;
    private OnOptionMoreItemClickListenser optionMoreItemClickListenser;


    public SpotReadSentenceClozeChildFragmentListAdapter(Context context, SpotReadSentenceClozeUtil spotReadSentenceClozeUtil) {
        this.context = context;
        this.spotReadSentenceClozeUtil = spotReadSentenceClozeUtil;
        // Without a util no lists are loaded, and getCount returns 0.
        if (spotReadSentenceClozeUtil != null)
            initData();
    }


    @Override
    public int getCount() {

        // Counts whichever list the current mode fills; a list that was never loaded gives 0.
        if (Utils.getSpotReadClozeSpeed(context) == 1) {
            return options == null ? 0 : options.size();
        } else {
            return optionUtils == null ? 0 : optionUtils.size();
        }

    }

    @Override
    public Object getItem(int position) {

        if (Utils.getSpotReadClozeSpeed(context) == 1) {

            return options == null ? null : options.get(position).trim();
        } else {

            if (optionUtils != null) {

                // In modes 0 and 2 the item is the trimmed text before the first '[', so the
                // option text must contain '['; "run [x]" gives "run".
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.spot_read_sentence_word_fragment_option_adapter, parent, false);
            holderView.tv = convertView.findViewById(R.id.spot_read_sentence_word_fragment_option_list_adapter_tv);
            holderView.optionMore = convertView.findViewById(R.id.spot_read_sentence_word_fragment_option_list_adapter_option_more);
            holderView.answerIndexTv = convertView.findViewById(R.id.spot_read_sentence_word_fragment_option_list_adapter_answer_index);
            holderView.optionBg = convertView.findViewById(R.id.spot_read_sentence_word_fragment_option_list_adapter_bg);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        // The learner's pick for the current gap, used by every coloring branch below.
        String myAnswer = myAnswers.get(selectPosition);
        String optionText;
        if (Utils.getSpotReadClozeSpeed(context) == 1) {

            holderView.optionMore.setVisibility(View.GONE);
            optionText = options.get(position);

            if (spotReadSentenceClozeUtil.isSubmit()) {//判断是否提交
                String answer = answers.get(selectPosition);

                // Comparisons ignore case and all spaces, so "Look Up" matches "lookup". The
                // correct choice is tested first, so it wins even when it is also the learner's
                // pick.
                if (optionText.toLowerCase().replace(" ","").equals(answer.toLowerCase().replace(" ",""))) {

                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                    holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_main_shape));
                } else if (optionText.toLowerCase().replace(" ","").equals(myAnswer.toLowerCase().replace(" ",""))) {

                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.red));
                    holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_main_shape));
                } else {

                    holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_gray_shape));
                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.A2));
                }
            } else {//未提交时

                // Before submit, only the row matching the learner's current pick is marked in
                // S21B0FF.
                if (optionText.toLowerCase().replace(" ","").equals(myAnswer.toLowerCase().replace(" ",""))) {

                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
                    holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_main_shape));
                } else {
                    holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_gray_shape));
                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.A2));
                }
            }
        } else {
            // A new listener is attached on each bind so a recycled row reports its current
            // position.
            holderView.optionMore.setVisibility(View.VISIBLE);

            //更多选项点击事件
            holderView.optionMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optionMoreItemClickListenser != null) {
                        optionMoreItemClickListenser.onOptionMoreClick(position);
                    }
                }
            });

            boolean isSumbit = false;
            // Mode 2 shows the whole option text and reads isSubmit3; mode 0 cuts the text at the
            // first '[' and reads isSubmit2.
            if (Utils.getSpotReadClozeSpeed(context) == 2) {
                optionText = optionUtils.get(position).getOptin().trim();
                isSumbit = spotReadSentenceClozeUtil.isSubmit3();
            } else {

                String optin = optionUtils.get(position).getOptin();

                optionText = optin.substring(0, optin.indexOf("[")).trim();

                isSumbit = spotReadSentenceClozeUtil.isSubmit2();
            }

            if (isSumbit) {//判断是否提交
                String answer = answers.get(selectPosition);
                boolean isTure = false;//是否列表中有答案
                // A row counts as correct if any of its accepted strings matches the key; the
                // strings "colour" and "color" against the key "Color" succeed on the second.
                for (String s : optionUtils.get(position).getOptions()) {
                    if (s.toLowerCase().replace(" ","").equals(answer.toLowerCase().replace(" ",""))) {//判断是否求情正确
                        isTure = true;
                        break;
                    }
                }
                if (isTure) {

                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                    holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_main_shape));
                } else {//不正确时判断选项中有没有我的答案 有就变红 没有就不改变

                    // The row turns red only when the learner's pick is among its strings; other
                    // rows stay gray.
                    boolean isMyAnswer = false;
                    for (String s : optionUtils.get(position).getOptions()) {
                        if (s.toLowerCase().replace(" ","").equals(myAnswer.toLowerCase().replace(" ",""))) {
                            isMyAnswer = true;
                            break;
                        }
                    }
                    if (isMyAnswer) {

                        holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.red));
                        holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_main_shape));
                    } else {
                        holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_gray_shape));
                        holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.A2));
                    }
                }
            } else {//未提交时

                boolean isMyAnswer = false;
                for (String s : optionUtils.get(position).getOptions()) {
                    if (s.toLowerCase().replace(" ","").equals(myAnswer.toLowerCase().replace(" ",""))) {
                        isMyAnswer = true;
                        break;
                    }
                }
                if (isMyAnswer) {

                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
                    holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_main_shape));
                } else {

                    holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_gray_shape));
                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.A2));
                }
            }
        }

        // Prefixes the row's label, so position 2 shows "C、" before its text.
        holderView.tv.setText(String.valueOf(optionHead[position] + optionText));

        return convertView;
    }

    /**
     * Loads the choices of gap selectPosition for the current mode and rebinds. myAnswers and
     * answers are not reloaded here, so initData must have run first.
     */
    public void initSelcePosition(int selectPosition) {

        this.selectPosition = selectPosition;


        if (Utils.getSpotReadClozeSpeed(context) == 0) {

            optionUtils = spotReadSentenceClozeUtil.getOptions2().get(selectPosition);
        } else if (Utils.getSpotReadClozeSpeed(context) == 1) {
            options = spotReadSentenceClozeUtil.getOptions().get(selectPosition);

        } else if (Utils.getSpotReadClozeSpeed(context) == 2) {
            optionUtils = spotReadSentenceClozeUtil.getOptions3().get(selectPosition);

        }
        notifyDataSetChanged();
    }


    public void initData() {

        // Each mode reads its own selected gap, choice lists and learner answers, while the key
        // from getAnswers is shared by all modes. A mode other than 0, 1 or 2 loads only the key.
        if (Utils.getSpotReadClozeSpeed(context) == 0) {
            selectPosition = spotReadSentenceClozeUtil.getSelectOption2();
            optionUtils = spotReadSentenceClozeUtil.getOptions2().get(selectPosition);
            myAnswers = spotReadSentenceClozeUtil.getMyAnswers2();
        } else if (Utils.getSpotReadClozeSpeed(context) == 1) {
            selectPosition = spotReadSentenceClozeUtil.getSelectOption();
            options = spotReadSentenceClozeUtil.getOptions().get(selectPosition);
            myAnswers = spotReadSentenceClozeUtil.getMyAnswers();
        } else if (Utils.getSpotReadClozeSpeed(context) == 2) {
            selectPosition = spotReadSentenceClozeUtil.getSelectOption3();
            optionUtils = spotReadSentenceClozeUtil.getOptions3().get(selectPosition);
            myAnswers = spotReadSentenceClozeUtil.getMyAnswers3();
        }
        answers = spotReadSentenceClozeUtil.getAnswers();
    }

    private class HolderView {
        TextView tv, answerIndexTv;
        RelativeLayout optionBg;
        Button optionMore;
    }


    public void setOptionMoreItemClickListenser(OnOptionMoreItemClickListenser optionMoreItemClickListenser) {
        this.optionMoreItemClickListenser = optionMoreItemClickListenser;
    }

    /**
     * Receives the position of the row whose "more" button was tapped.
     */
    public interface OnOptionMoreItemClickListenser {

        void onOptionMoreClick(int position);
    }


}
