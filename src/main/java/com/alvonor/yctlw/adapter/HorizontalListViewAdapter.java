package com.alvonor.yctlw.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvonor.yctlw.R;

/**
 * The strip of numbers or symbols above the popup keyboard; a tapped item is typed into the
 * field. initData switches between the number and the symbol strip.
 */
public class HorizontalListViewAdapter extends BaseAdapter {

    private String[] items;
    private Activity activity;

    public HorizontalListViewAdapter(String[] items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.word_signture_adapter, parent, false);
            textView = convertView.findViewById(R.id.word_signature_adapter_tv);
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }
        textView.setText(items[position]);
        return convertView;
    }

    public void initData(String[] items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
