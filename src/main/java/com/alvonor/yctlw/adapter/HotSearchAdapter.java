/*
 * Shows each hot-search string in a shaped text cell. The cell's fill is set to white and its
 * 1-pixel outline to a colour from Utils.getRandomColor each time the row is bound, so outline
 * colours change whenever rows are rebound. A null array gives an empty list.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;

public class HotSearchAdapter extends BaseAdapter {

    private String[] hotSearchs;
    private Context context;

    public HotSearchAdapter(String[] hotSearchs, Context context) {
        this.hotSearchs = hotSearchs;
        this.context = context;
    }

    @Override
    public int getCount() {
        return hotSearchs == null ? 0 : hotSearchs.length;
    }

    @Override
    public Object getItem(int position) {
        // Reads the array directly, so a position outside it throws.
        return hotSearchs == null ? null : hotSearchs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.text_view_layout, parent, false);
            viewHolder.hotSearch = convertView.findViewById(R.id.text_view);
            // The padding values are in pixels, not dp.
            viewHolder.hotSearch.setBackground(context.getResources().getDrawable(R.drawable.hot_search_shape));
            viewHolder.hotSearch.setPadding(2, 10, 2, 10);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The cast needs hot_search_shape to load as a GradientDrawable, or binding fails.
        // Utils.getRandomColor must return a string that Color.parseColor accepts.
        GradientDrawable drawable = (GradientDrawable) viewHolder.hotSearch.getBackground();
        drawable.setColor(Color.WHITE);
        drawable.setStroke(1, Color.parseColor(Utils.getRandomColor()));
        viewHolder.hotSearch.setText(hotSearchs[position]);
        return convertView;
    }

    private static class ViewHolder {
        TextView hotSearch;
    }
}
