/*
 * Fills one grid with child category names. A cell is coloured as selected when its parent group's
 * id matches gradeId and its own cid matches pressId; every other cell uses the gray colour.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.PressUtils;

import java.util.ArrayList;

public class ClassifyChildAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PressUtils> child;
    private String gradeId;
    private String pressId;
    /**
     * cid of the owning group, compared with gradeId. It is read only when gradeId and pressId are
     * both non-empty, and must then be non-null.
     */
    private String parentGradeId;

    public ClassifyChildAdapter(Context context, ArrayList<PressUtils> child, String gradeId, String pressId, String parentGradeId) {
        this.context = context;
        this.child = child;
        this.gradeId = gradeId;
        this.pressId = pressId;
        this.parentGradeId = parentGradeId;
    }

    @Override
    public int getCount() {
        if (child != null) {
            return child.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.classify_child_adapter, parent, false);
            holderView.title = (TextView) convertView.findViewById(R.id.classify_child_adapter_title);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        // With either id missing nothing is highlighted, so every cell is gray.
        if (TextUtils.isEmpty(gradeId) || TextUtils.isEmpty(pressId)) {
            holderView.title.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
        } else {
            // Example: gradeId "3", pressId "7", parentGradeId "3": only cells whose cid is "7"
            // turn blue; with parentGradeId "4" every cell in this grid stays gray.
            if (parentGradeId.equals(gradeId) && child.get(position).cid.equals(pressId)) {
                holderView.title.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
            } else {
                holderView.title.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
            }
        }
        holderView.title.setText(child.get(position).catname);
        return convertView;
    }

    class HolderView {
        TextView title;
    }
}
