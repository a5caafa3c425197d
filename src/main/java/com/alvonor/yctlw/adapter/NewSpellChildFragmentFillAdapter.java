/*
 * Shows a word as a row of letter cells and compares wordList with answerList cell by cell. In
 * check mode each cell is styled by whether the two lists agree at that position. In vowel mode,
 * only cells that Utils.checkVowel accepts for their answer letter and position take the input
 * styling; the rest plainly show the answer letter. updateData and setAnswerList replace state and
 * rebind every cell. convert reads both lists by layout position, so both must be at least as long
 * as the adapter's rows.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;

public class NewSpellChildFragmentFillAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public Context context;
    public List<String> wordList;
    public int selectedIndex;
    public boolean checkMode;
    public List<String> answerList;
    public boolean vowelMode;

    /**
     * The row count comes from the list handed to setNewData here. updateData later swaps only the
     * wordList field, so a replacement list must be no shorter than this one.
     */
    public NewSpellChildFragmentFillAdapter(Context context, List<String> wordList, int selectedIndex, boolean checkMode, List<String> answerList, boolean vowelMode, String optionString, WordUtil wordUtil) {
        super(R.layout.item_word_spell_sort);
        this.context = context;
        this.wordList = wordList;
        this.selectedIndex = selectedIndex;
        this.checkMode = checkMode;
        this.answerList = answerList;
        this.vowelMode = vowelMode;
        setNewData(wordList);
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        TextView tvAlphabet = helper.getView(R.id.sentence_sort_fragment_grid_adapter_tv);
        int basePosition = helper.getLayoutPosition();
        // In check mode, cells are coloured through applyResultStyle. In vowel mode, cells that
        // checkVowel rejects get only the A2 text colour.
        if (checkMode) {
            if (vowelMode) {
                if (Utils.checkVowel(answerList.get(basePosition), basePosition)) {
                    applyResultStyle(tvAlphabet, basePosition);
                } else {
                    tvAlphabet.setTextColor(ContextCompat.getColor(context, R.color.A2));
                }
            } else {
                applyResultStyle(tvAlphabet, basePosition);
            }
        } else {
            if (vowelMode) {
                if (Utils.checkVowel(answerList.get(basePosition), basePosition)) {
                    tvAlphabet.setTextColor(ContextCompat.getColor(context, R.color.blue));
                } else {
                    tvAlphabet.setTextColor(ContextCompat.getColor(context, R.color.A2));
                }
            } else {
                tvAlphabet.setTextColor(ContextCompat.getColor(context, R.color.blue));
            }
            // Outside check mode, the selected cell gets the 00aef0 background with white text,
            // and every other cell gets e6e5e5 with 171717 text.
            if (selectedIndex == basePosition) {
                tvAlphabet.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_00aef0_radius_3));
                tvAlphabet.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                tvAlphabet.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_e6e5e5_radius_3));
                tvAlphabet.setTextColor(ContextCompat.getColor(context, R.color.color_171717));
            }
        }
        // Runs after the styling above, so in vowel mode the cells that checkVowel rejects always
        // end with the answer letter, no background and 171717 text, whichever branch ran before.
        if (vowelMode) {
            if (Utils.checkVowel(answerList.get(basePosition), basePosition)) {
                tvAlphabet.setText(wordList.get(basePosition));
            } else {
                tvAlphabet.setText(answerList.get(basePosition));
                tvAlphabet.setBackground(null);
                tvAlphabet.setTextColor(ContextCompat.getColor(context, R.color.color_171717));
            }
        } else {
            tvAlphabet.setText(wordList.get(basePosition));
        }

    }

    // Green when the entered letter matches the answer, red otherwise
    private void applyResultStyle(TextView tvAlphabet, int basePosition) {
        // equals is case-sensitive, so "a" against "A" takes the f7633c style; both lists need a
        // non-null entry at this position.
        if (answerList.get(basePosition).equals(wordList.get(basePosition))) {
            tvAlphabet.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_70d912_radius_3));
            tvAlphabet.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            tvAlphabet.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_f7633c_radius_3));
            tvAlphabet.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * selectedIndex is the cell highlighted while answering; a value that matches no position
     * leaves every cell unselected.
     */
    public void updateData(List<String> wordList, boolean vowelMode, boolean checkMode, int selectedIndex) {
        this.wordList = wordList;
        this.vowelMode = vowelMode;
        this.selectedIndex = selectedIndex;
        this.checkMode = checkMode;
        notifyDataSetChanged();
    }

    public void setAnswerList(List<String> answerList) {
        this.answerList = answerList;
        notifyDataSetChanged();
    }

}
