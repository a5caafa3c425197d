/*
 * Drives an expandable list whose groups are PressGson entries titled by catname. A group with a
 * non-null child list has exactly one child row: a MyGridView filled by a fresh
 * ClassifyChildAdapter each time the row is bound. Taps on grid cells reach the listener given to
 * setListener, along with the group and child names and cids. gradeId and pressId are handed to
 * the grid adapters to mark the current selection. initId replaces them and triggers a rebind, so
 * the highlight moves.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.PressGson;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.views.MyGridView;

import java.util.ArrayList;

public class ClassifyAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<PressGson> vipPressGsons;
    private InterfaceUtil.ClassifyChildOnItemListener listener;
    private String gradeId;
    private String pressId;
    /**
     * Compared with "0" and "18" in getGroupCount to decide whether the last group is shown.
     */
    private String nId;

    public ClassifyAdapter(Context context, ArrayList<PressGson> vipPressGsons, String gradeId, String pressId, String nId) {
        this.context = context;
        this.vipPressGsons = vipPressGsons;
        this.gradeId = gradeId;
        this.pressId = pressId;
        this.nId = nId;
    }

    @Override
    public int getGroupCount() {
        if(vipPressGsons != null) {
            // Example: for nId "18" with five groups, a development build shows 5 groups and other
            // builds show 4; a single group is shown in either build.
            if("0".equals(nId) || "18".equals(nId)){
                if(MusicApplication.isDevelopment){
                    return vipPressGsons.size();
                }else {
                    // Outside development builds the last group is left out
                    if(vipPressGsons.size() > 1) {
                        return vipPressGsons.size() - 1;
                    }else {
                        return vipPressGsons.size();
                    }
                }
            }
            return vipPressGsons.size();
        }
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child row holds the whole grid, so the count is 1 rather than the size of the child
        // list.
        if (vipPressGsons != null && vipPressGsons.get(groupPosition) != null && vipPressGsons.get(groupPosition).child != null) {
            return 1;
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentHolderView holderView;
        if (convertView == null) {
            holderView = new ParentHolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.classify_adapter_parent_view, parent, false);
            holderView.typeIv = (ImageView) convertView.findViewById(R.id.classify_adapter_parent_type);
            holderView.titleTv = (TextView) convertView.findViewById(R.id.classify_adapter_parent_title);
            convertView.setTag(holderView);
        } else {
            holderView = (ParentHolderView) convertView.getTag();
        }
        if (isExpanded) {
            holderView.typeIv.setBackground(ContextCompat.getDrawable(context, R.drawable.classify_adapter_close));
        } else {
            holderView.typeIv.setBackground(ContextCompat.getDrawable(context, R.drawable.classify_adapter_open));
        }
        holderView.titleTv.setText(vipPressGsons.get(groupPosition).catname);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolderView holderView;
        if (convertView == null) {
            holderView = new ChildHolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.classify_adapter_child_view, parent, false);
            holderView.gridView = (MyGridView) convertView.findViewById(R.id.classify_adapter_child_grid);
            convertView.setTag(holderView);
        } else {
            holderView = (ChildHolderView) convertView.getTag();
        }
        // A new grid adapter is built on every bind, so it reflects the current gradeId and
        // pressId; the group's cid is passed as the parent id for its highlight check.
        holderView.gridView.setAdapter(new ClassifyChildAdapter(context, vipPressGsons.get(groupPosition).child, gradeId, pressId, vipPressGsons.get(groupPosition).cid));
        // The click handler is replaced on each bind, so a recycled child row reports clicks for
        // the group it now shows, not the one it was created for. If no listener is set, taps do
        // nothing.
        holderView.gridView.setOnItemClickListener((parent1, view, position, id) -> {
            if (listener != null) {
                listener.onItemListener(vipPressGsons.get(groupPosition).catname, vipPressGsons.get(groupPosition).child.get(position).catname, vipPressGsons.get(groupPosition).cid, vipPressGsons.get(groupPosition).child.get(position).cid);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable in the list itself; item clicks arrive only through the
        // grid listener set in getChildView.
        return false;
    }

    public void setListener(InterfaceUtil.ClassifyChildOnItemListener listener) {
        this.listener = listener;
    }

    /**
     * Updates the selection ids and notifies, which rebinds visible child rows and so builds new
     * grid adapters with the new ids.
     */
    public void initId(String gradeId, String pressId) {
        this.gradeId = gradeId;
        this.pressId = pressId;
        notifyDataSetChanged();
    }

    private class ParentHolderView {
        ImageView typeIv;
        TextView titleTv;
    }

    private class ChildHolderView {
        MyGridView gridView;
    }
}
