/*
 * Lists the word choices for a sentence exercise and shows beside each row the order in which the
 * user picked it. With id 0 a row shows name, phonogram and translation; otherwise it shows the
 * translation alone. Rows stay neutral until initView passes isSubmit true; from then on each row
 * is coloured by comparing the user's list with the standard answer list. For id 0 a play area
 * parses the translation and hands the meaning and phonogram to PlayWordClickListener.
 */
package com.alvonor.yctlw.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;

public class SentenceFragmentAdapter extends BaseAdapter {

    private Context context;
    private List<WordUtil> wordUtils;
    //用户选择的答案
    private List<Integer> userAnswer;
    //标准答案
    private List<Integer> answer;
    //是否提交答案
    private boolean isSubmit;
    private PlayWordClickListener playWordClickListener;
    /**
     * 0 selects the full name-phonogram-translation format and the play button; any other value
     * shows only the translation.
     */
    private int id;

    public SentenceFragmentAdapter(Context context, int id, List<WordUtil> word, List<Integer> userAnswer, List<Integer> answer, boolean isSubmit) {
        this.context = context;
        this.id = id;
        wordUtils = word;
        this.userAnswer = userAnswer;
        this.answer = answer;
        this.isSubmit = isSubmit;
    }

    @Override
    public int getCount() {
        return wordUtils.size();
    }

    @Override
    public Object getItem(int position) {
        // Builds the same text getView displays, so callers read the string the row shows.
        return id == 0 ? wordUtils.get(position).getWordName() + " " + wordUtils.get(position).getWordPhonogram() + " "
                + wordUtils.get(position).getWordTranslate() :  wordUtils.get(position).getWordTranslate();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder;
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.sentence_fragment_adapter, parent, false);
            holder.tv = convertView.findViewById(R.id.sentence_fragment_list_adapter_tv);
            holder.iv = convertView.findViewById(R.id.sentence_fragment_list_adapter_iv);
            holder.userAnswerIndex = convertView.findViewById(R.id.sentence_fragment_list_adapter_num);
            holder.playBg = convertView.findViewById(R.id.sentence_fragment_list_adapter_play_bg);
            convertView.setTag(holder);
        }else {
            holder = (HolderView) convertView.getTag();
        }
        String text;
        if(id == 0) {
            text = wordUtils.get(position).getWordName() + " " + wordUtils.get(position).getWordPhonogram() + " "
                    + wordUtils.get(position).getWordTranslate();
        }else {
            text = wordUtils.get(position).getWordTranslate();
        }
        // For id 0 the text must contain "[" because every span is placed from its index. The
        // smaller grey styling runs from "[" to the end, and only the two bracket characters get
        // the title-bar colour.
        SpannableString spannable = new SpannableString(text);
        ForegroundColorSpan span = null;
        if(id == 0) {
            span = new ForegroundColorSpan(ContextCompat.getColor(context,R.color.text_gray7));
            spannable.setSpan(new RelativeSizeSpan(0.6f),text.indexOf("["),text.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // The number shown is this row's 1-based place in userAnswer; with userAnswer [3, 0], row
        // 0 shows "2" and row 3 shows "1".
        if(userAnswer.contains(position)) {
            holder.userAnswerIndex.setText(String.valueOf(userAnswer.indexOf(position)+1));
            holder.tv.setBackground(ContextCompat.getDrawable(context,R.drawable.f4f4f4_main_shape));
        }else {
            holder.userAnswerIndex.setText("");
            holder.tv.setBackground(ContextCompat.getDrawable(context,R.drawable.f4f4f4_gray_shape));
        }
        // Before submission no icon shows, and every row keeps the gray text and the grey span
        // over the bracketed part.
        if(!isSubmit) {
            holder.iv.setVisibility(View.GONE);
            holder.tv.setTextColor(ContextCompat.getColor(context,R.color.text_gray5));
            if(span != null) {
                spannable.setSpan(span,text.indexOf("["),text.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }else {
            boolean user = userAnswer.contains(position);
            boolean an = answer.contains(position);
            // A row counts as correct only when it is in both lists and the values found there
            // compare equal. It then turns the title-bar colour, shows the icon and drops the grey
            // span.
            if(an && user && userAnswer.get(userAnswer.indexOf(position)) == answer.get(answer.indexOf(position))) {
                holder.tv.setTextColor(ContextCompat.getColor(context,R.color.title_bar_bg_color));
                holder.iv.setVisibility(View.VISIBLE);
                if(span != null) {
                    spannable.removeSpan(span);
                }
            }else if((user || an) &&
                    !(userAnswer.contains(position) && answer.contains(position) &&
                    userAnswer.get(userAnswer.indexOf(position)) == answer.get(answer.indexOf(position)))){
                // Any other row found in either list is red; the icon shows only when the row is
                // in the standard answer.
                if(an) {
                    holder.iv.setVisibility(View.VISIBLE);
                }else {
                    holder.iv.setVisibility(View.GONE);
                }
                holder.tv.setTextColor(ContextCompat.getColor(context,R.color.red));
                if(span != null) {
                    spannable.removeSpan(span);
                }
            }else {
                // Rows in neither list stay neutral, exactly as before submission.
                holder.iv.setVisibility(View.GONE);
                holder.tv.setTextColor(ContextCompat.getColor(context,R.color.text_gray5));
                if(span != null) {
                    spannable.setSpan(span,text.indexOf("["),text.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        if(id == 0) {
            holder.playBg.setVisibility(View.VISIBLE);
            // The listener is set again on each getView call and captures this row's position, so
            // a recycled row plays its current word.
            holder.playBg.setOnClickListener(v -> {
                if (playWordClickListener != null) {
                    String phrase = wordUtils.get(position).getWordTranslate().trim();
                    // The translation must hold ".", "[" and "]" in that order; for "n. cat
                    // [kat]", meanings becomes "cat" and phonogram becomes "[kat]".
                    String meanings = phrase.substring(phrase.indexOf(".") + 1, phrase.indexOf("[")).trim();
                    String phonogram = phrase.substring(phrase.indexOf("["), phrase.indexOf("]") + 1);
                    playWordClickListener.onPlay(meanings, phonogram);
                }
            });
        }else {
            holder.playBg.setVisibility(View.GONE);
        }
        if(id == 0) {
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.title_bar_bg_color)), text.indexOf("["), text.indexOf("[")+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.title_bar_bg_color)), text.indexOf("]"), text.indexOf("]")+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        holder.tv.setText(spannable);

        return convertView;
    }

    /**
     * Replaces the submission flag and both answer lists, then redraws; this is the call that
     * makes the grading colours appear.
     */
    public void initView(boolean isSubmit, List<Integer> userAnswers, List<Integer> answers) {
        this.isSubmit = isSubmit;
        this.answer = answers;
        this.userAnswer = userAnswers;
        notifyDataSetChanged();
    }

    public void setPlayWord(PlayWordClickListener playWordClickListener) {
        this.playWordClickListener = playWordClickListener;
    }

    public interface PlayWordClickListener {
        void onPlay(String chinese, String symbol);
    }

    /**
     * Unlike initView this only swaps the list and does not call notifyDataSetChanged, so the
     * caller has to trigger the redraw.
     */
    public void setWordUtils(List<WordUtil> wordUtils) {
        this.wordUtils = wordUtils;
    }

    private class HolderView {
        ImageView iv;
        TextView tv;
        TextView userAnswerIndex;
        LinearLayout playBg;
    }
}
