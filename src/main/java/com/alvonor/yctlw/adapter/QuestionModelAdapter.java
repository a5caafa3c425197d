/*
 * Drives an expandable list in which each QuestionModel is a group header showing its name and a
 * green or gray check depending on isShow. Each group has at most one child row. That child holds
 * a MyGridView backed by a new QuestionModelChildAdapter over the group's model names, with the
 * group's showModel as the marked item. Tapping a grid item stores its index as that group's
 * showModel and redraws the whole list, which rebuilds the grid with the new mark.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.QuestionModel;
import com.alvonor.yctlw.views.MyGridView;

import java.util.List;

public class QuestionModelAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<QuestionModel> questionModels;

    public QuestionModelAdapter(Context context, List<QuestionModel> questionModels) {
        this.context = context;
        this.questionModels = questionModels;
    }

    @Override
    public int getGroupCount() {
        // questionModels must be non-null here.
        return questionModels.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group has one child when it has any model names and none when the list is empty:
        // min(3, 1) is 1 and min(0, 1) is 0. That single child shows all the names in one grid.
        return Math.min(questionModels.get(groupPosition).getModels().size(), 1);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.question_model_parent_item, parent, false);
            holderView.parentNameTv = convertView.findViewById(R.id.parent_name_tv);
            holderView.parentIv = convertView.findViewById(R.id.parent_iv);
            holderView.changeDubVoiceBg = convertView.findViewById(R.id.change_dub_voice_bg);
            convertView.setTag(holderView);
        } else {
            holderView = (ParentHolderView) convertView.getTag();
        }
        holderView.parentNameTv.setText(questionModels.get(groupPosition).getModelName());
        // Both branches set the icon and the color, so a recycled header does not keep another
        // group's state.
        if (questionModels.get(groupPosition).isShow()) {
            holderView.parentIv.setBackground(ContextCompat.getDrawable(context, R.drawable.check_green));
            holderView.parentNameTv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
        } else {
            holderView.parentIv.setBackground(ContextCompat.getDrawable(context, R.drawable.check_gray));
            holderView.parentNameTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
        }
        // The header layout is shared with QuestionModelChildAdapter, and this part of it is
        // hidden in both.
        holderView.changeDubVoiceBg.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A fresh view and child adapter are built on each call, ignoring convertView, so every
        // redraw shows the group's current showModel.
        convertView = LayoutInflater.from(context).inflate(R.layout.question_model_child_item, parent, false);
        MyGridView myGridView = convertView.findViewById(R.id.child_grid_view);
        QuestionModelChildAdapter modelChildAdapter = new QuestionModelChildAdapter(context, questionModels.get(groupPosition).getModels(), questionModels.get(groupPosition).getShowModel());
        myGridView.setAdapter(modelChildAdapter);
        // position is the tapped item's index within this group's model names; it is stored on the
        // group's model object, not in this adapter.
        myGridView.setOnItemClickListener((parent1, view, position, id) -> {
            questionModels.get(groupPosition).setShowModel(position);
            // The redraw makes getChildView run again, so the new grid adapter marks the new
            // choice.
            notifyDataSetChanged();
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    class ParentHolderView {
        TextView parentNameTv;
        ImageView parentIv;
        LinearLayout changeDubVoiceBg;
    }
}
