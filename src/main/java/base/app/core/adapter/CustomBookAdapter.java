/*
 * Backs an expandable list of units, each with its courses as children. Every row is a CheckBox
 * whose tick state is kept in the model objects (a unit's isCheck, a course's selected flag), not
 * in the views, so state survives view recycling. Ticking a unit, or calling setAllSelected,
 * writes the same value into that unit and all its courses and then redraws; ticking a course
 * changes only that course. Rows reuse the convert view and are indented 16dp for units and 40dp
 * for courses.
 */
package base.app.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;

import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.utils.OnlineUtils;

import java.util.ArrayList;

/**
 * 定制教材：units (groups) and their courses (children) with tick boxes. Ticking a unit ticks all its
 * courses; the boxes only change when the book can be edited.
 */
public class CustomBookAdapter extends BaseExpandableListAdapter {
    /**
     * May be null: getGroupCount then reports 0, so the list never asks for groups or children of
     * a null list.
     */
    private ArrayList<OnlineUtils> units;
    private final Context context;
    private final boolean canEdit;

    public CustomBookAdapter(ArrayList<OnlineUtils> units, Context context, boolean canEdit) {
        this.units = units;
        this.context = context;
        this.canEdit = canEdit;
    }

    public void setData(ArrayList<OnlineUtils> units) {
        this.units = units;
        notifyDataSetChanged();
    }

    public void setAllSelected(boolean selected) {
        for (OnlineUtils unit : units) {
            setUnitSelected(unit, selected);
        }
        notifyDataSetChanged();
    }

    private void setUnitSelected(OnlineUtils unit, boolean selected) {
        unit.isCheck = selected;
        // Expects each unit to have a non-null course list here, unlike getChildrenCount, which
        // reports 0 for a null list.
        for (MusicBean course : unit.course) {
            course.setSelected(selected);
        }
    }

    @Override
    public int getGroupCount() {
        return units == null ? 0 : units.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<MusicBean> course = units.get(groupPosition).course;
        return course == null ? 0 : course.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return units.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return units.get(groupPosition).course.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; hasStableIds returns false, so the list does not rely on them
        // to track rows across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        OnlineUtils unit = units.get(groupPosition);
        CheckBox box = row(convertView, 16);
        box.setText(unit.unit_name);
        // The box uses a click listener rather than a checked-change listener, so this setChecked
        // on a recycled box does not write into the model of the row it last showed.
        box.setChecked(unit.isCheck);
        box.setOnClickListener(v -> {
            // The box has already toggled when the click arrives, so isChecked is the new value;
            // the redraw then shows the same tick on every course of the unit.
            setUnitSelected(unit, ((CheckBox) v).isChecked());
            notifyDataSetChanged();
        });
        return box;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        MusicBean course = units.get(groupPosition).course.get(childPosition);
        CheckBox box = row(convertView, 40);
        box.setText(course.getTitle());
        // A null selected flag counts as unticked.
        box.setChecked(course.getSelected() != null && course.getSelected());
        // Only the course changes; the unit's own isCheck is left as it was, even if every course
        // is now ticked or unticked.
        box.setOnClickListener(v -> course.setSelected(((CheckBox) v).isChecked()));
        return box;
    }

    private CheckBox row(View convertView, int indentDp) {
        CheckBox box = (CheckBox) convertView;
        if (box == null) {
            box = new CheckBox(context);
            box.setFocusable(false);
        }
        // dp is turned into pixels with the screen density, e.g. 40dp at density 2.0 is 80 px of
        // left padding. This runs on every bind because a recycled box may come with another row's
        // padding.
        box.setPadding((int) (indentDp * context.getResources().getDisplayMetrics().density), 0, 0, 0);
        // With canEdit false every box is disabled, so none of the click listeners set above can
        // run.
        box.setEnabled(canEdit);
        return box;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
