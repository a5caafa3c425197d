/*
 * Lists the recorded file paths as padded text rows that show only each path's final name. Rows
 * are created on demand and reused. The files themselves are never opened.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * The recorded files of a lesson, one row per file, showing the file name.
 */
public class XFRecordAdapter extends BaseAdapter {

    private List<String> paths;
    private Context context;

    public XFRecordAdapter(List<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of failing.
        return paths != null ? paths.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the full path, not the displayed name.
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on recycled views having come from this adapter.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // 12 dp of padding on every side; at a density of 3.0 that is 36 px.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(16);
        }
        // getName keeps only the part after the last separator, so "/x/y/take1.wav" shows as
        // "take1.wav". The path is only parsed, so a missing file still shows its name.
        textView.setText(new File(paths.get(position)).getName());
        return textView;
    }
}
