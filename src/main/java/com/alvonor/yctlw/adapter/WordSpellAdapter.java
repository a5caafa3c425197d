/*
 * Renders spelling options as rows of a button and a small label, drawing highlighted positions in
 * white and the rest in normal colors; initData replaces the highlighted positions and redraws.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alvonor.yctlw.R;

import java.util.List;

public class WordSpellAdapter extends BaseAdapter {

    private Context context;
    private List<String> options;
    /**
     * Holds the positions, not the option values, of the options to highlight; getView checks
     * membership on every draw.
     */
    private List<Integer> integers;

    public WordSpellAdapter(Context context, List<String> options, List<Integer> integers) {
        this.context = context;
        this.options = options;
        this.integers = integers;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int i) {
        return options.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.word_option_adapter, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.bt = view.findViewById(R.id.word_option_adapter_bt);
            viewHolder.tv = view.findViewById(R.id.word_option_adapter_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();

        }
        String bookOption = options.get(position);
        // The int is boxed, so List.contains matches the Integer position by value; for example,
        // integers [0, 2] turns rows 0 and 2 white.
        if (integers.contains(position)) {
            viewHolder.bt.setTextColor(ContextCompat.getColor(context, R.color.white));
            viewHolder.tv.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            viewHolder.bt.setTextColor(ContextCompat.getColor(context, R.color.A2));
            viewHolder.tv.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
        }
        if (bookOption.equals("I") || bookOption.equals("l")) {
            if (bookOption.equals("I")) {
                viewHolder.tv.setText("(i)");
            } else {
                viewHolder.tv.setText("(L)");
            }
            viewHolder.tv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv.setVisibility(View.GONE);
        }
        // Spaces become the 口 character so a blank option stays visible, e.g. "a b" shows as
        // "a口b".
        viewHolder.bt.setText(bookOption.replace(" ", "口"));
        return view;
    }

    public void initData(List<Integer> integers) {
        this.integers = integers;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        Button bt;
        TextView tv;
    }
}
