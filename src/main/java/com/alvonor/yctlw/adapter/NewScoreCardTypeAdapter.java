/*
 * Lists score categories by name with their scores and highlights one of them. The row count comes
 * from types, and scores is read in parallel by the same index, so it must have at least as many
 * entries. selectPosition starts at 0, so the first row is highlighted until setSelectPosition is
 * called. Each call to setSelectPosition redraws every row so that the highlight moves.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;

import java.util.List;

public class NewScoreCardTypeAdapter extends BaseAdapter {
    private Context context;
    private String[] types;
    private List<Double> scores;
    private int selectPosition;

    public NewScoreCardTypeAdapter(Context context, String[] types, List<Double> scores) {
        this.context = context;
        this.types = types;
        this.scores = scores;
    }

    @Override
    public int getCount() {
        return this.types.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.new_score_card_typs_adapter, viewGroup, false);
            viewHolder.typeName = view.findViewById(R.id.type_name);
            viewHolder.bg = view.findViewById(R.id.type_card_bg);
            viewHolder.typeScore = view.findViewById(R.id.type_score);
            viewHolder.typeScore1 = view.findViewById(R.id.type_score_1);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Both branches set the background and all three text colours, because a recycled row
        // keeps the styling from its previous position.
        if (selectPosition == i) {
            viewHolder.bg.setBackground(ContextCompat.getDrawable(context, R.drawable.score_type_1));
            viewHolder.typeName.setTextColor(ContextCompat.getColor(context, R.color.A2));
            viewHolder.typeScore.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
            viewHolder.typeScore1.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
        } else {
            viewHolder.bg.setBackground(ContextCompat.getDrawable(context, R.drawable.score_type_2));
            viewHolder.typeName.setTextColor(ContextCompat.getColor(context, R.color.background));
            viewHolder.typeScore.setTextColor(ContextCompat.getColor(context, R.color.background));
            viewHolder.typeScore1.setTextColor(ContextCompat.getColor(context, R.color.background));
        }

        // The Double is printed through String.valueOf, so a score of 85 shows as "85.0".
        // typeScore1 is only recoloured here and never given text.
        viewHolder.typeScore.setText(String.valueOf(scores.get(i)));
        viewHolder.typeName.setText(this.types[i]);


        return view;
    }


    /**
     * Moves the highlight and triggers a full rebind.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private TextView typeName;
        private LinearLayout bg;
        private TextView typeScore;
        private TextView typeScore1;
    }
}
