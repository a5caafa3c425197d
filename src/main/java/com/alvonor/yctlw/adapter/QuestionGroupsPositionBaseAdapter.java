/*
 * Renders a grid of buttons labelled 1 to n, one for each entry in positions, whose colors show
 * each question's state code and which one is selected. isGroupExam picks between two schemes. In
 * group-exam mode the background shows whether the code is 1 (green) and the text color shows
 * selection. Otherwise the text color encodes -1, 0 or 1 and the background shows selection.
 * setSelectPosition and setPositions redraw at once, but setGroupExam does not, so it should be
 * called before the grid is drawn or followed by a redraw.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.alvonor.yctlw.R;

import java.util.List;

public class QuestionGroupsPositionBaseAdapter extends BaseAdapter {
    private Context context;
    /**
     * Per-question state codes indexed by question; the Integer is unboxed when compared with the
     * int literals below.
     */
    private List<Integer> positions;
    private int selectPosition;
    private boolean isGroupExam;//是否展示组考试

    public QuestionGroupsPositionBaseAdapter(Context context, List<Integer> positions, int selectPosition) {
        this.context = context;
        this.positions = positions;
        this.selectPosition = selectPosition;
    }


    @Override
    public int getCount() {
        return positions != null ? positions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return positions != null ? positions.get(position) : null;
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
        // Labels are 1-based, so position 0 shows "1".
        holder.bt.setText(String.valueOf(position + 1));

        if (isGroupExam) {
            if (selectPosition == position) {
                holder.bt.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
            } else {
                holder.bt.setTextColor(ContextCompat.getColor(context, R.color.status_text));
            }
            // This check runs after the selection color, so a done entry (value 1) always ends
            // with status_text, overriding the title-bar color even when it is selected.
            if (positions.get(position) == 1) {//已做
                holder.bt.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_green));
                holder.bt.setTextColor(ContextCompat.getColor(context, R.color.status_text));
            } else {
                holder.bt.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_gray));

            }
        } else {
            // A value other than -1, 0 or 1 sets no text color here, so a recycled button keeps
            // its old color unless the selection branch below sets one.
            if (positions.get(position) == -1) {
                holder.bt.setTextColor(ContextCompat.getColor(context, R.color.status_text));
            } else if (positions.get(position) == 0) {
                holder.bt.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
            } else if (positions.get(position) == 1) {
                holder.bt.setTextColor(ContextCompat.getColor(context, R.color.red));
            }
            // The selection check runs last, so the selected button always gets the green
            // background and status_text whatever its code. For example, selectPosition 2 with
            // positions.get(2) == 1 shows green with status_text, not red.
            if (selectPosition == position) {
                holder.bt.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_green));
                holder.bt.setTextColor(ContextCompat.getColor(context, R.color.status_text));
            } else {
                holder.bt.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_gray));

            }
        }


        return convertView;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    public void setPositions(List<Integer> positions) {
        this.positions = positions;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        Button bt;
    }


    /**
     * Only stores the flag; the grid is not redrawn until something else calls
     * notifyDataSetChanged.
     */
    public void setGroupExam(boolean groupExam) {
        isGroupExam = groupExam;
    }
}
