/*
 * Lists saved search records and deletes a record when its delete area is tapped. After a delete
 * it writes the remaining records back to the "user_search" preferences under the userId key as
 * one '!'-joined string, then redraws. getCount and getItem treat a null list as empty.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {
    private ArrayList<String> records;
    private Context context;
    private String userId;
    public RecordAdapter(ArrayList<String> records, Context context, String userId) {
        this.records = records;
        this.context = context;
        this.userId = userId;
    }

    @Override
    public int getCount() {
        if (records == null){
            return 0;
        }
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        if (records == null){
            return null;
        }
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.record_item, parent, false);

            holder.recordName = (TextView) convertView.findViewById(R.id.record_item_name);
            holder.deleteRecord = (RelativeLayout) convertView.findViewById(R.id.record_item_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is set again on every bind, because a reused view would otherwise delete
        // the position it was first bound to.
        holder.deleteRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes the same list object that getRecords returns. The join has no trailing
                // '!': deleting "b" from ["a","b","c"] stores "a!c", and deleting the only record
                // stores an empty string.
                records.remove(position);
                String newRecords = "";
                for (String record : records) {
                    if (TextUtils.isEmpty(newRecords)) {
                        newRecords = record;
                    } else {
                        newRecords =newRecords + "!" + record;
                    }
                }
                SharedPreferences sp = context.getSharedPreferences("user_search", Context.MODE_PRIVATE);
                // commit writes synchronously, so the stored string matches the list before the
                // redraw.
                sp.edit().putString(userId, newRecords).commit();
                notifyDataSetChanged();
            }
        });
        holder.recordName.setText(records.get(position));
        return convertView;
    }

    public ArrayList<String> getRecords() {
        return records;
    }

    public void initData(ArrayList<String> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView recordName;
        RelativeLayout deleteRecord;
    }
}
