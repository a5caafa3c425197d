package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.alvonor.yctlw.R;

/**
 * The list of word groups on the side of the overall word screens: one numbered button per
 * group, the selected group on a green circle.
 */
public class NewOverAllActivityAdapter extends BaseAdapter {
    private Context context;
    private int num;
    private int selectPosition;

    public NewOverAllActivityAdapter(int num, Context context) {
        this.num = num;
        this.context = context;
    }

    @Override
    public int getCount() {
        return num;
    }

    @Override
    public Object getItem(int position) {
        return position;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.new_over_all_activity_adapter, parent, false);
            holder.bt = convertView.findViewById(R.id.new_over_all_activity_adapter_bt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Groups are numbered from 1.
        holder.bt.setText(String.valueOf(position + 1));
        if (selectPosition == position) {
            holder.bt.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_green));
            holder.bt.setTextColor(ContextCompat.getColor(context, R.color.status_text));
        } else {
            holder.bt.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_gray));
            holder.bt.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
        }
        return convertView;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    /**
     * The group count changed (a group was emptied); position is the group now selected.
     */
    public void setNum(int num, int position) {
        this.num = num;
        this.selectPosition = position;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        Button bt;
    }
}
