/*
 * Binds one text cell per entry of copyWord for a dictation view, and in checked mode grades each
 * cell against the entry at the same index in wordChip. Checking (isSure) and quick-listen
 * (isRapidlyListen) modes decide text colour, underline frame and which list supplies the text.
 * The caller moves the cursor or replaces the list with initData, switches modes with initModel or
 * initColor, and each of these redraws all cells. In checked mode a mismatched cell can also store
 * wordUtil through newWordDao when type is 0.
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

public class DictationChildFragmentAdapter extends BaseAdapter {
    private Context context;
    private List<String> wordChip;
    /**
     * Supplies the row count. wordChip is read at the same index, so it must be at least as long
     * whenever checked or quick-listen mode is on.
     */
    private List<String> copyWord;
    /**
     * Cell drawn with the main-colour frame in unchecked mode; a value outside the list highlights
     * nothing.
     */
    private int wordIndex;
    private boolean isSure;
    private WordUtil wordUtil;
    private NewWordDao newWordDao;
    private int type;
    private boolean isRapidlyListen;


    public DictationChildFragmentAdapter(Context context, NewWordDao newWordDao, int type, WordUtil wordUtil, List<String> copyWord, int wordIndex, boolean isSure, List<String> wordChip
    , boolean isRapidlyListen) {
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
        // A null list yields zero rows, so getView is never reached with it.
        return copyWord == null ? 0 : copyWord.size();
    }

    @Override
    public Object getItem(int i) {
        return copyWord == null ? null : copyWord.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Inflates once per recycled view and caches the TextView in the tag, so later binds skip
        // findViewById.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.dictation_child_fragment_adapter,viewGroup,false);
            viewHolder.word = (TextView) view.findViewById(R.id.dictation_child_fragment_adapter_word);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (isSure) {
            if (isRapidlyListen) {
                // In quick-listen mode only positions that pass Utils.checkVowel are graded; the
                // others stay grey.
                if (Utils.checkVowel(wordChip.get(i), i)) {
                    initSure(viewHolder, i);
                } else {
                    viewHolder.word.setTextColor(ContextCompat.getColor(context, R.color.A2));
                }
            } else {
                initSure(viewHolder, i);
            }
            viewHolder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_a2));
        } else {
            viewHolder.word.setTextColor(ContextCompat.getColor(context, R.color.A2));
            if (wordIndex == i) {
                viewHolder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_main_color));
            } else {
                viewHolder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_a2));
            }
        }
        // Runs after the background is set above, so the white frame set for cells that fail
        // checkVowel takes precedence over it.
        if (isRapidlyListen) {
            if (Utils.checkVowel(wordChip.get(i), i)) {
                viewHolder.word.setText(copyWord.get(i));
            } else {
                viewHolder.word.setText(wordChip.get(i));
                viewHolder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_white));
            }
        } else {
            viewHolder.word.setText(copyWord.get(i));
        }
        return view;
    }

    /**
     * Green-style title colour for a match, red for a mismatch. It runs on every bind of a
     * mismatched cell, so scrolling or a refresh can call insertOrReplace again with the same
     * wordUtil.
     */
    private void initSure(ViewHolder viewHolder, int i) {
        if (wordChip.get(i).equals(copyWord.get(i))) {
            viewHolder.word.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
        } else {
            viewHolder.word.setTextColor(ContextCompat.getColor(context, R.color.red));
            if (type == 0) {
                newWordDao.insertOrReplace(wordUtil);
            }
        }
    }

    /**
     * Replaces the words and the cursor together, then redraws.
     */
    public void initData(int wordIndex, List<String> copyWord) {
        this.wordIndex = wordIndex;
        this.copyWord = copyWord;
        notifyDataSetChanged();
    }

    /**
     * Switches grading and quick-listen modes together so one redraw reflects both.
     */
    public void initModel(boolean isSure, boolean isRapidlyListen, int wordIndex) {
        this.isSure = isSure;
        this.isRapidlyListen = isRapidlyListen;
        this.wordIndex = wordIndex;
        notifyDataSetChanged();
    }

    /**
     * Toggles grading only, keeping the cursor and list.
     */
    public void initColor(boolean isSure) {
        this.isSure = isSure;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView word;
    }
}
