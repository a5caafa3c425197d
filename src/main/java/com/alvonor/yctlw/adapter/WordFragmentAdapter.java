/*
 * A ListView-style adapter for a list of words, where each row shows the word's name, phonogram
 * and translation. The row whose index equals `selectWord` gets the highlighted background and all
 * others get the plain one. Views are cached in a holder stored in the row's tag so recycled rows
 * skip the lookups. Taps on a row's delete icon are reported by index through an optional
 * listener. `initData` swaps the word list and `initSelectWord` moves the highlight, and both
 * redraw the list.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;

public class WordFragmentAdapter extends BaseAdapter {
    //选中的单词
    private int selectWord;
    private Context context;
    private List<WordUtil> wordUtils;
    private WordDeleteOnClickListener wordDeleteOnClickListener;

    public WordFragmentAdapter(List<WordUtil> wordUtils, Context context) {
        this.wordUtils = wordUtils;
        this.context = context;
    }

    /**
     * public void initSelectWord(int i):用于选中某个单词
     *
     * @param i 选中的单词的下标
     */
    public void initSelectWord(int i) {
        // There is no range check; an index outside the list simply highlights no row.
        selectWord = i;
        notifyDataSetChanged();
    }

    /**
     * public void initData(List<WordUtil> wordUtils):用于对单词数据的初始化
     *
     * @param wordUtils 单词的数据
     */
    public void initData(List<WordUtil> wordUtils) {
        // Keeps the given list reference. A null list is allowed and yields zero rows.
        this.wordUtils = wordUtils;
        notifyDataSetChanged();
    }

    /**
     * @return 返回选中单词的下标
     */
    public int getSelectWord() {
        return selectWord;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        if (wordUtils == null) {
            return 0;
        }
        return wordUtils.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null only for a null list; an index out of range still throws from List.get.
        if (wordUtils != null) {
            return wordUtils.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // The id is the row index itself, so ids change when items are removed or reordered.
        return i;
    }


    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflates and looks up the child views only for a new row. A recycled row gets its holder
        // back from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.word_fragment_adapter, viewGroup, false);
            holder.wordBg = (RelativeLayout) view.findViewById(R.id.word_bg);
            holder.wordPhonogramTv = (TextView) view.findViewById(R.id.word_phonogram);
            holder.wordNameTv = (TextView) view.findViewById(R.id.word_name);
            holder.wordTranslateTv = (TextView) view.findViewById(R.id.word_translate);
            holder.wordDelete = (ImageView) view.findViewById(R.id.word_delete);
            holder.wordPlay = (ImageView) view.findViewById(R.id.word_play);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The click listener is rebound on every bind because a recycled row must report its
        // current index `i`, not the one it was first built for. The listener field is read at
        // click time, so a listener set after binding still receives clicks.
        holder.wordDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wordDeleteOnClickListener != null) {
                    wordDeleteOnClickListener.onDeleteClick(i);
                }
            }
        });

        //设置背景
        if (i == selectWord) {
            // Both branches set the background so a recycled row drops the highlight of the word
            // it showed before.
            holder.wordBg.setBackground(ContextCompat.getDrawable(context, R.drawable.white_main_shape));
        } else {
            holder.wordBg.setBackground(ContextCompat.getDrawable(context, R.drawable.white_shape));
        }
        //设置文本内容
        holder.wordNameTv.setText(wordUtils.get(i).getWordName());
        // Calls `get(i)` again for each field. This relies on the list not changing between
        // getCount and this bind.
        holder.wordPhonogramTv.setText(wordUtils.get(i).getWordPhonogram());
        holder.wordTranslateTv.setText(wordUtils.get(i).getWordTranslate());

        return view;
    }

    private static class ViewHolder {
        RelativeLayout wordBg;
        TextView wordPhonogramTv;
        TextView wordNameTv;
        TextView wordTranslateTv;

        ImageView wordDelete;
        public ImageView wordPlay;
    }

    /**
     * May be set at any time; passing null makes delete taps do nothing.
     */
    public void setWordDeleteOnClickListener(WordDeleteOnClickListener wordDeleteOnClickListener) {
        this.wordDeleteOnClickListener = wordDeleteOnClickListener;
    }

    /**
     * Receives the index of the tapped row. The adapter does not remove the word itself; the
     * receiver must change the data and call initData or otherwise refresh.
     */
    public interface WordDeleteOnClickListener {
        void onDeleteClick(int i);
    }
}
