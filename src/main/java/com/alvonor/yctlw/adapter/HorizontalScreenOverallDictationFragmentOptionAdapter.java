/*
 * Supplies the key buttons for dictation input. They show either the given option strings or, in
 * rapid mode, a fixed set of eight letters whose case follows the first option. getItem and
 * getView compute the same text, so the caller can read a pressed key through getItem. initData
 * and initModle swap the options, and the mode, then redraw.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class HorizontalScreenOverallDictationFragmentOptionAdapter extends BaseAdapter {
    private List<String> options;
    private Context context;
    private boolean isRapidly;
    /**
     * Shown in rapid mode, upper-cased when Utils.isCapital is true for options.get(0), so options
     * must be non-empty even in rapid mode.
     */
    private String[] rapidlys = {"a", "e", "i", "o", "u", "r", "w", "y"};


    public HorizontalScreenOverallDictationFragmentOptionAdapter(List<String> options, Context context, boolean isRapidly) {
        this.options = options;
        this.context = context;
        this.isRapidly = isRapidly;
    }

    @Override
    public int getCount() {
        // Outside rapid mode options is read directly and must be non-null.
        return isRapidly ? rapidlys.length : options.size();
    }

    @Override
    public Object getItem(int position) {
        return isRapidly ? Utils.isCapital(options.get(0)) ? rapidlys[position].toUpperCase() : rapidlys[position] : options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a clicked id maps straight back to an index into options or
        // rapidlys.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.word_option_adapter_new, parent, false);
            holder = new ViewHolder();
            holder.bt = convertView.findViewById(R.id.word_option_adapter_bt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //显示的文本内容
        String option = isRapidly ? Utils.isCapital(options.get(0)) ? rapidlys[position].toUpperCase() : rapidlys[position] : options.get(position);
        // The text passes through Utils.getTrueString before display, and the space check below
        // compares the converted value.
        option = Utils.getTrueString(option);
        //空格选项使用较小字号
        if (option.equals("空格")) {
            holder.bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        } else {
            holder.bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        }
        holder.bt.setText(option);
        return convertView;
    }

    public void initData(List<String> options) {
        this.options = options;
        this.notifyDataSetChanged();
    }

    public void initModle(List<String> options, boolean isRapidly) {
        this.options = options;
        this.isRapidly = isRapidly;
        this.notifyDataSetChanged();

    }

    private class ViewHolder {
        Button bt;
    }
}
