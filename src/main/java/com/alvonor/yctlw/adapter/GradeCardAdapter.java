/*
 * Draws a grid of numbered score buttons, one per question slot. The slot count is passed in
 * separately from the score list, so there can be slots with no score entry. For each slot,
 * getView looks up the matching ScoreEntity by its zero-based order. It then chooses one of three
 * backgrounds: no entry, a zero score or a non-zero score. initData replaces both the count and
 * the list together.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.ScoreEntity;

import java.util.List;

/**
 * Des: 测试状态适配器
 */

public class GradeCardAdapter extends BaseAdapter {
    private Context context;
    /**
     * Number of cells shown; getCount returns it even when scoreEntities is null or shorter.
     */
    private int size;
    private List<ScoreEntity> scoreEntities;

    public GradeCardAdapter(Context context, int size, List<ScoreEntity> scoreEntities) {
        this.context = context;
        this.size = size;
        this.scoreEntities = scoreEntities;
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.new_score_card_adapter, viewGroup, false);
            holder.scoreType = view.findViewById(R.id.score_type_name);
            holder.typeScore = view.findViewById(R.id.score_type_score);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Each bind first resets the row to the "not answered" background and 0.0, because a
        // recycled view may still show an earlier slot's state.
        if (scoreEntities != null) {
            holder.scoreType.setBackground(ContextCompat.getDrawable(context, R.drawable.score_not));
            holder.typeScore.setText(String.valueOf(0.0));
            for (ScoreEntity entity : scoreEntities) {
                // The first entity whose titleOrder equals the zero-based position wins, and any
                // later duplicates are ignored.
                if (entity.getTitleOrder() == position) {
                    // A zero score counts as wrong and keeps the 0.0 text. With size 3 and one
                    // entity {titleOrder 1, non-zero score}, cell "2" shows that score with the ok
                    // background, while cells "1" and "3" stay not-answered.
                    if (entity.getScore() == 0) {
                        holder.scoreType.setBackground(ContextCompat.getDrawable(context, R.drawable.score_error));
                    } else {
                        holder.typeScore.setText(String.valueOf(entity.getScore()));
                        holder.scoreType.setBackground(ContextCompat.getDrawable(context, R.drawable.score_ok));
                    }
                    break;
                }
            }
        } else {
            holder.typeScore.setText(String.valueOf(0.0));
            holder.scoreType.setBackground(ContextCompat.getDrawable(context, R.drawable.score_not));
        }
        // The label is one-based, while matching uses the zero-based position.
        holder.scoreType.setText(String.valueOf(position + 1));
        return view;
    }

    private class ViewHolder {
        private Button scoreType;
        private TextView typeScore;
    }

    public void initData(int size, List<ScoreEntity> scoreEntities) {
        this.scoreEntities = scoreEntities;
        this.size = size;
        notifyDataSetChanged();
    }
}
