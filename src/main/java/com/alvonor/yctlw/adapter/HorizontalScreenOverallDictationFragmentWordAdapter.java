/*
 * Shows one dictation word cell for each copyWord entry, in one of two states. Before checking
 * (isSure false) the text is drawn in the background colour, so it is hidden, and the cell at
 * wordIndex gets the highlighted underline. After checking, each cell is coloured by comparing it
 * with the wordChip entry at the same position, and a mismatch can store wordUtil through
 * newWordDao. When isRapidlyListen is set, Utils.checkVowel on the wordChip entry decides whether
 * a cell shows the copyWord text or the wordChip text. The host changes state through initModel,
 * initData and initColor, and each one rebinds the visible rows.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;

public class HorizontalScreenOverallDictationFragmentWordAdapter extends BaseAdapter {

    /**
     * Text shown per cell; its size is the row count, and null gives zero rows.
     */
    private List<String> copyWord;
    private Context context;
    /**
     * Position that gets the highlighted underline, used only before checking.
     */
    private int wordIndex;
    private boolean isSure;
    private boolean isRapidlyListen;
    /**
     * Compared with copyWord position by position, so it must have at least as many entries as
     * copyWord whenever isSure or isRapidlyListen is set.
     */
    private List<String> wordChip;
    private WordUtil wordUtil;
    private NewWordDao newWordDao;
    /**
     * Only 0 lets a mismatched cell write wordUtil to newWordDao.
     */
    private int type;

    public HorizontalScreenOverallDictationFragmentWordAdapter(Context context, NewWordDao newWordDao, int type, WordUtil wordUtil, List<String> copyWord, int wordIndex, boolean isSure, List<String> wordChip, boolean isRapidlyListen) {
        this.context = context;
        this.copyWord = copyWord;
        this.wordIndex = wordIndex;
        this.isSure = isSure;
        this.wordChip = wordChip;
        this.wordUtil = wordUtil;
        this.newWordDao = newWordDao;
        this.type = type;
        this.isRapidlyListen = isRapidlyListen;
    }

    @Override
    public int getCount() {
        if (copyWord != null) {
            return copyWord.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns no item, so callers must read from their own lists.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.dictation_child_fragment_adapter_new, parent, false);
            viewHolder.word = convertView.findViewById(R.id.dictation_child_fragment_adapter_word);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // In the checked state, a rapid-listen cell that fails checkVowel keeps hidden-coloured
        // text and gets no right or wrong colour.
        if (isSure) {
            if (isRapidlyListen) {
                if (Utils.checkVowel(wordChip.get(position), position)) {
                    initSure(viewHolder, position);
                } else {
                    viewHolder.word.setTextColor(ContextCompat.getColor(context, R.color.background));
                }
            } else {
                initSure(viewHolder, position);
            }
            viewHolder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_white));
        } else {
            viewHolder.word.setTextColor(ContextCompat.getColor(context, R.color.background));
            if (wordIndex == position) {
                viewHolder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_a2));
            } else {
                viewHolder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_white));
            }
        }
        // Runs after the background was set above, so a cell that fails checkVowel ends with the
        // transparent frame and its wordChip text whatever the state.
        if (isRapidlyListen) {
            if (Utils.checkVowel(wordChip.get(position), position)) {
                viewHolder.word.setText(copyWord.get(position));
            } else {
                viewHolder.word.setText(wordChip.get(position));
                viewHolder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_transparent));
            }
        } else {
            viewHolder.word.setText(copyWord.get(position));
        }
        return convertView;
    }

    private void initSure(ViewHolder viewHolder, int position) {
        // Cells whose texts are equal get the title bar colour and any other pair gets red. A red
        // cell with type 0 calls insertOrReplace each time the row is bound.
        if (wordChip.get(position).equals(copyWord.get(position))) {
            viewHolder.word.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
        } else {
            viewHolder.word.setTextColor(ContextCompat.getColor(context, R.color.red));
            if (type == 0) {
                newWordDao.insertOrReplace(wordUtil);
            }
        }
    }

    class ViewHolder {
        TextView word;
    }

    /**
     * Sets all three display flags together, then rebinds.
     */
    public void initModel(boolean isSure, boolean isRapidlyListen, int wordIndex) {
        this.isSure = isSure;
        this.isRapidlyListen = isRapidlyListen;
        this.wordIndex = wordIndex;
        notifyDataSetChanged();
    }

    /**
     * Replacing the list also changes getCount, so the row count follows the new list after the
     * rebind.
     */
    public void initData(int wordIndex, List<String> copyWord) {
        this.wordIndex = wordIndex;
        this.copyWord = copyWord;
        notifyDataSetChanged();
    }

    public void initColor(boolean sure) {
        this.isSure = sure;
        notifyDataSetChanged();
    }

}
