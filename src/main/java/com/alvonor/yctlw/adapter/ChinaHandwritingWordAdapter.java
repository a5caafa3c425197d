/*
 * Renders a row of handwritten words in two modes. In normal mode the word at highlightPosition
 * gets a highlighted background and every other word the grey shape. In check mode each entry is
 * compared with the word at the same position in correctWords and coloured as right or wrong, and
 * blank entries show the expected word instead. Each setter replaces its state and redraws every
 * row. In check mode correctWords must hold at least as many entries as the data.
 */
package com.alvonor.yctlw.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;

import java.util.List;

public class ChinaHandwritingWordAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public List<String> correctWords;
    public boolean checkMode;
    public int highlightPosition;

    public ChinaHandwritingWordAdapter(@Nullable List<String> data, int highlightPosition, List<String> correctWords, boolean checkMode) {
        super(R.layout.adapter_china_handwriting_word, data);
        this.correctWords = correctWords;
        this.checkMode = checkMode;
        this.highlightPosition = highlightPosition;
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        if (checkMode) {
            // Example: entry "mu" at position 2 against correctWords[2] "mu" is coloured S21B0FE,
            // and anything else is red; an empty entry matches only an empty expected word, so it
            // usually shows red with the correct word filled in.
            if (correctWords.get(helper.getLayoutPosition()).equals(item)) {
                helper.setTextColor(R.id.china_word_item, ContextCompat.getColor(mContext, R.color.S21B0FE));
            } else {
                helper.setTextColor(R.id.china_word_item, ContextCompat.getColor(mContext, R.color.red));
            }
            if (TextUtils.isEmpty(item)) {
                helper.setText(R.id.china_word_item, correctWords.get(helper.getLayoutPosition()));
            } else {
                helper.setText(R.id.china_word_item, item);
            }
            // Check mode always uses the grey background, so the highlight is not shown while
            // checking.
            helper.setBackgroundRes(R.id.china_word_item, R.drawable.f4f4f4_gray_shape);
        } else {
            if (highlightPosition == helper.getLayoutPosition()) {
                helper.setBackgroundRes(R.id.china_word_item, R.drawable.s21b0ff_white_shape);
            } else {
                helper.setBackgroundRes(R.id.china_word_item, R.drawable.f4f4f4_gray_shape);
            }
            helper.setText(R.id.china_word_item, item);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setHighlightPosition(int highlightPosition) {
        this.highlightPosition = highlightPosition;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setCorrectWords(List<String> correctWords) {
        this.correctWords = correctWords;
        notifyDataSetChanged();
    }

    /**
     * Sets both fields before a single redraw, instead of two setter calls that would each redraw.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setModeAndPosition(boolean checkMode, int highlightPosition) {
        this.checkMode = checkMode;
        this.highlightPosition = highlightPosition;
        notifyDataSetChanged();
    }
}
