/*
 * Shows each option string on a button, dims the text of the positions listed in
 * highlightPositions, and adds a hint under the two letters that look alike.
 */
package com.alvonor.yctlw.adapter;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;

import java.util.List;

public class NewWordSpellAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public List<Integer> highlightPositions;
    public Typeface typeface;

    public NewWordSpellAdapter(List<String> data, List<Integer> highlightPositions, Typeface typeface) {
        super(R.layout.new_word_option_adapter, data);
        this.highlightPositions = highlightPositions;
        this.typeface = typeface;
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        Button button = helper.getView(R.id.word_option_adapter_bt);
        // With a null typeface, the button keeps the font from its layout.
        if (typeface != null) {
            button.setTypeface(typeface);
        }
        // The layout position is boxed for contains, so highlightPositions must be non-null and
        // hold Integer positions.
        if (highlightPositions.contains(helper.getLayoutPosition())) {
            button.setTextColor(ContextCompat.getColor(mContext, R.color.color_E6E5E5));
            helper.setTextColor(R.id.word_option_adapter_tv, ContextCompat.getColor(mContext, R.color.color_E6E5E5));
        } else {
            button.setTextColor(ContextCompat.getColor(mContext, R.color.color_171717));
            helper.setTextColor(R.id.word_option_adapter_tv, ContextCompat.getColor(mContext, R.color.text_gray9));
        }
        if (item.equals("I") || item.equals("l")) {
            if (item.equals("I")) {
                helper.setText(R.id.word_option_adapter_tv, "(i)");
            } else {
                helper.setText(R.id.word_option_adapter_tv, "(L)");
            }
            helper.setGone(R.id.word_option_adapter_tv, true);
        } else {
            helper.setGone(R.id.word_option_adapter_tv, false);
        }
        // Spaces are shown as 口, so a blank option still has a visible character.
        button.setText(item.replace(" ", "口"));
    }

    /**
     * Takes a new list in place of the old one and rebinds every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setHighlightPositions(List<Integer> highlightPositions) {
        this.highlightPositions = highlightPositions;
        notifyDataSetChanged();
    }
}
