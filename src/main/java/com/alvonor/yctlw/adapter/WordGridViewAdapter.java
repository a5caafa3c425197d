/*
 * Shows one centred, fixed-height text tile per string in titles, for a grid. The tiles are built
 * once and reused when the grid passes an old one back. Each call sets the tile's text, so a
 * reused tile always shows the title at its current position.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvonor.yctlw.R;

/**
 * The grid of word training modes on the course training screen: one tile per title.
 */
public class WordGridViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * The array that is shown. It is kept by reference, so later changes to the array's elements
     * show up at the next redraw.
     */
    private String[] titles;

    public WordGridViewAdapter(Context context, String[] titles) {
        this.context = context;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // A null array gives an empty grid rather than an exception.
        return titles != null ? titles.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // The grid asks only for positions below getCount, so titles is non-null and the index is
        // in range whenever this runs.
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, which works because the array never changes size after
        // construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every recycled view came from this adapter. That holds while the grid
        // uses only this adapter.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // Converts 80 dp to pixels. At a density of 2.0 the tile is 160 px tall; at 1.5 it is
            // 120 px.
            int height = (int) (80 * context.getResources().getDisplayMetrics().density);
            // The grid is an AbsListView, so it needs AbsListView.LayoutParams; other layout
            // params would be replaced or rejected when the tile is measured.
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            textView.setGravity(Gravity.CENTER);
            // The value is in scale-independent pixels, so it follows the user's font size
            // setting.
            textView.setTextSize(16);
            textView.setTextColor(context.getResources().getColor(R.color.status_text));
            textView.setBackgroundColor(context.getResources().getColor(R.color.title_bar_bg_color));
        }
        // Set outside the null check so that recycled tiles also get the title for this position.
        textView.setText(titles[position]);
        return textView;
    }
}
