/*
 * Renders each word of one sentence as a cell whose color reflects the reading score of its parent
 * sentence, and a tapped word overrides that color. One instance serves one parent row.
 * parentPosition picks the entry in the shared isRead and eScores lists, so every cell of an
 * instance gets the same score color.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvonor.yctlw.R;

import java.util.List;

/**
 * 语境朗读adapter
 */

public class SoptReadItemAdapter extends BaseAdapter {

    private String[] newWords;
    private Context context;
    private int textSize;
    private int parentPosition;
    /**
     * Together with clickParentPosition, this names the single tapped word across all parent rows;
     * -1 matches no cell, though the constructor overwrites both values.
     */
    private int clickPosition = -1;
    private int clickParentPosition = -1;
    private List<Integer> eScores;
    private List<Boolean> isRead;
    private int playPosition;


    public SoptReadItemAdapter(String[] newWords, Context context, int textSize, int parentPosition, int clickPosition, int clickParentPosition, List<Integer> eScores, List<Boolean> isRead, int playPosition) {
        this.newWords = newWords;
        this.context = context;
        this.textSize = textSize;
        this.parentPosition = parentPosition;
        this.clickPosition = clickPosition;
        this.clickParentPosition = clickParentPosition;
        this.eScores = eScores;
        this.isRead = isRead;
        this.playPosition = playPosition;
    }

    @Override
    public int getCount() {
        return newWords.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the part of the word before the first '[' with every '#' removed, so "ab#c[x]"
        // gives "abc"; an empty word or one without '[' yields an empty string.
        String item = newWords[position];
        String s = "";
        if (!TextUtils.isEmpty(item)) {
            if (item.contains("[")) {
                s = (newWords[position].substring(0, newWords[position].indexOf("[")).replace("#", ""));
            }
        }
        return s;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.spot_read_adapter_list_item, parent, false);
            holder.tv = convertView.findViewById(R.id.spot_read_adapter_tag_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // textSize is applied in sp units on every bind, whether the view is new or recycled.
        holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);


        // Both lists must hold an entry at parentPosition; an unread sentence shows every word in
        // A2 regardless of its score.
        if (isRead.get(parentPosition)) {
            // Score bands are: below 60 red, 60 to 69 F67A54, 70 to 79 blue, and 80 and up
            // title_bar_bg_color; a score of 72 therefore falls to blue.
            if (eScores.get(parentPosition) < 60) {

                holder.tv.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else if (eScores.get(parentPosition) < 70) {

                holder.tv.setTextColor(ContextCompat.getColor(context, R.color.F67A54));
            } else if (eScores.get(parentPosition) < 80) {

                holder.tv.setTextColor(ContextCompat.getColor(context, R.color.blue));
            } else {

                holder.tv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
            }
        } else {

            holder.tv.setTextColor(ContextCompat.getColor(context, R.color.A2));
        }


        // Runs after the score coloring so the tapped word shows blue whatever its band; both the
        // word index and the parent index must match.
        if (clickPosition == position && clickParentPosition == parentPosition) {//单击事件

            holder.tv.setTextColor(ContextCompat.getColor(context, R.color.blue));

        }


        // The cell shows the raw word, including any '#' or bracket part that getItem strips.
        String word = newWords[position];
        holder.tv.setText(word);

        return convertView;
    }


    class ViewHolder {
        public TextView tv;

    }


}
