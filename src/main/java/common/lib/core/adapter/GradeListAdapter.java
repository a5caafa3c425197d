/*
 * Shows a list of GradeGson entries as one plain TextView row each, holding the entry's name.
 * setData swaps in a new list with the chosen id and the show-selection flag, then asks the list
 * to redraw. getView marks a row selected only while selection is shown and the row's id equals
 * the chosen id.
 */
package common.lib.core.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvonor.yctlw.gson.GradeGson;

import java.util.ArrayList;

/**
 * 教材列表：one row per book (its name) in CustomBookFragment; the row of the given id is marked selected
 * when selection is shown.
 */
public class GradeListAdapter extends BaseAdapter {
    private final Activity context;
    private ArrayList<GradeGson> grades;
    private final String ownerId;
    private final int mode;
    private String selectId = "";
    private boolean showSelect;

    public GradeListAdapter(Activity context, ArrayList<GradeGson> grades, String ownerId, int mode) {
        this.context = context;
        this.grades = grades;
        this.ownerId = ownerId;
        this.mode = mode;
    }

    public void setData(ArrayList<GradeGson> grades, String selectId, boolean showSelect) {
        this.grades = grades;
        this.selectId = selectId;
        this.showSelect = showSelect;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never asks getItem or getView for a
        // position.
        return grades == null ? 0 : grades.size();
    }

    @Override
    public Object getItem(int position) {
        return grades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the cast relies on every row having been created
        // below as a TextView.
        TextView nameView = (TextView) convertView;
        if (nameView == null) {
            nameView = new TextView(context);
            // 12 dp of padding turned into pixels, e.g. density 2.0 gives 24 px; only new rows
            // need it, since recycled rows keep theirs.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            nameView.setPadding(padding, padding, padding, padding);
        }
        GradeGson grade = grades.get(position);
        nameView.setText(grade.name);
        // An entry with a null id is never selected, and nothing is selected while showSelect is
        // false.
        nameView.setSelected(showSelect && grade.id != null && grade.id.equals(selectId));
        return nameView;
    }
}
