/*
 * Shows one row per answer option in a BaseAdapter list, with a letter prefix and a cut of the
 * option text that depends on the combined pId + qId value. The constructor copies the user's
 * answers and the correct answers out of spotReadSentenceWordUtil. getView looks for the first
 * user answer that appears in a row's option set, shows that answer's 1-based slot number, and
 * after submission colours the text by comparing it with the correct answer at the same slot. The
 * "more" button passes its row position to a listener registered with
 * setOptionMoreItemClickListenser.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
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

public class SentenceSilentEnChildAdapter extends BaseAdapter {

    private List<OptionUtil> options;
    private Context context;
    private String pId;
    private String qId;
    private SpotReadSentenceWordUtil spotReadSentenceWordUtil;
    private List<String> myAnswers;
    private List<String> answers;
    /**
     * Letter prefixes indexed by row position in getView, so they label rows 0 to 5 as A to F.
     */
    private String[] optionHead = new String[]{"A、","B、","C、","D、","E、","F、"};
    private String nId;
    private OnOptionMoreItemClickListenser optionMoreItemClickListenser;

    public SentenceSilentEnChildAdapter(Context context, String pId, String qId, List<OptionUtil> options,
                                        SpotReadSentenceWordUtil spotReadSentenceWordUtil, String nId) {

        this.context = context;
        this.qId = qId;
        this.pId = pId;
        this.options = options;
        this.spotReadSentenceWordUtil = spotReadSentenceWordUtil;
        this.nId = nId;
        // Without a util both lists stay unset, but getView iterates myAnswers on every bind and
        // needs them set.
        if (spotReadSentenceWordUtil != null) {
            myAnswers = spotReadSentenceWordUtil.getMyAnswers();
            answers = spotReadSentenceWordUtil.getAnswers();
        }
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the option's display string from getOptin, not the OptionUtil itself.
        return options.get(i).getOptin();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HolderView holderView;
        // Inflates a row and caches its four child views only when no recycled view is passed in;
        // a recycled view reuses the holder stored in its tag.
        if (view == null) {
            holderView = new HolderView();
            view = LayoutInflater.from(context).inflate(R.layout
                            .spot_read_sentence_word_fragment_option_adapter,
                    viewGroup, false);
            holderView.tv = (TextView) view.findViewById(R.id
                    .spot_read_sentence_word_fragment_option_list_adapter_tv);
            holderView.optionMore = (Button) view.findViewById(R.id
                    .spot_read_sentence_word_fragment_option_list_adapter_option_more);
            holderView.answerIndexTv = (TextView) view.findViewById(R.id
                    .spot_read_sentence_word_fragment_option_list_adapter_answer_index);
            holderView.optionBg = (RelativeLayout) view.findViewById(R.id
                    .spot_read_sentence_word_fragment_option_list_adapter_bg);
            view.setTag(holderView);
        } else {
            holderView = (HolderView) view.getTag();
        }

        String option = options.get(i).getOptin();

        String optionTv;
        // For "0209" the text after the first "]" is shown and the more button hidden; otherwise
        // the text up to and including "]" is kept. For "ab[c]de" that gives "de" or "ab[c]". If
        // there is no "]", indexOf is -1, so "0209" keeps the whole string and the other branch
        // keeps an empty string.
        if((pId + qId).equals("0209")){
            optionTv=option.substring(option.indexOf("]")+1);
            holderView.optionMore.setVisibility(View.GONE);
        }else {
            optionTv=option.substring(0,option.indexOf("]")+1);
            holderView.optionMore.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind, so a recycled button reports the row it now
            // shows rather than the one it was first bound to.
            holderView.optionMore.setOnClickListener(v -> {
                if (optionMoreItemClickListenser != null) {
                    optionMoreItemClickListenser.onOptionMoreClick(i);
                }
            });
        }

        // Row 1 with text "ab[c]" becomes "B、ab[c]".
        String str = optionHead[i] + optionTv;
        SpannableString spannableString = new SpannableString(str);

        // Only for "0208" the part from "[" to the end of the string drops to 60% size, and the
        // "[" and "]" characters take the title bar colour. This requires both brackets to be
        // present.
        if ("0208".equals(pId + qId)) {

            if (str.contains("[") && str.contains("]")) {
                spannableString.setSpan(new RelativeSizeSpan(0.6f), str.indexOf("["), str.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.title_bar_bg_color)),
                        str.indexOf("["), str.indexOf("[") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.title_bar_bg_color)),
                        str.indexOf("]"), str.indexOf("]") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Resets the text colour on every bind, so a green or red colour left by a recycled row
        // does not carry over to an unanswered one.
        holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.A2));

        boolean isCurrent = false;

        // Walks the user's answers in order and skips empty ones. An answer matches if this
        // option's set contains it as typed or lowercased. The first match wins because of the
        // break, so its slot j + 1 is the number shown.
        for (int j = 0; j < myAnswers.size(); j++) {
            String answer = myAnswers.get(j);
            if (TextUtils.isEmpty(answer)) continue;

            if (options.get(i).getOptions().contains(answer.toLowerCase()) || options.get(i).getOptions().contains(answer)) {
                isCurrent = true;

                holderView.answerIndexTv.setText(String.valueOf(j + 1));
                // After submission, the correct answer at the same slot is compared with spaces
                // removed and case ignored. For example, "Go Home" against "gohome" counts as
                // correct and gets the title bar colour, while a mismatch turns the text red.
                // answers needs at least as many entries as myAnswers.
                if (spotReadSentenceWordUtil.isSubmit()) {
                    String correctAnswer = answers.get(j).replace(" ", "").toLowerCase();
                    String answerStr = answer.replace(" ", "").toLowerCase();

                    if (correctAnswer.equals(answerStr)) {

                        holderView.tv.setTextColor(ContextCompat.getColor(context, R.color
                                .title_bar_bg_color));
                    } else {

                        holderView.tv.setTextColor(ContextCompat.getColor(context, R.color
                                .red));
                    }
                }
                break;
            }
        }

        // Matched rows get the main background. Unmatched rows get the gray one and an empty index
        // label, so a recycled view does not keep a stale slot number.
        if (isCurrent) holderView.optionBg.setBackground(ContextCompat.getDrawable(context,
                R.drawable.f4f4f4_main_shape));
        else {
            holderView.optionBg.setBackground(ContextCompat.getDrawable(context,
                    R.drawable.f4f4f4_gray_shape));
            holderView.answerIndexTv.setText("");
        }

        holderView.tv.setText(spannableString);

        return view;
    }

    public void setOptionMoreItemClickListenser(OnOptionMoreItemClickListenser
                                                        optionMoreItemClickListenser) {
        this.optionMoreItemClickListenser = optionMoreItemClickListenser;
    }

    /**
     * Caches the row's text, more button, answer index label and background container.
     */
    private class HolderView {
        TextView tv;
        Button optionMore;
        TextView answerIndexTv;
        RelativeLayout optionBg;
    }

    /**
     * Receives the row position whose more button was tapped.
     */
    public interface OnOptionMoreItemClickListenser {
        void onOptionMoreClick(int position);
    }
}
