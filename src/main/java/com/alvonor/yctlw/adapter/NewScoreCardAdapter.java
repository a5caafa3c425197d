/*
 * Fills a grid of numbered answer-card cells, one for each entry in scores. The cell background
 * encodes the score: -1 means not attempted, 0 means wrong, and anything else means correct. When
 * type is 1 and answers are given, each cell shows the chosen option and its question number.
 * Otherwise it shows the question number and the score. setData swaps all three inputs and
 * redraws.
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
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class NewScoreCardAdapter extends BaseAdapter {
    private Context context;
    private List<Double> scores;
    private List<Integer> answers;
    private int type;


    public NewScoreCardAdapter(Context context, List<Double> scores, int type, List<Integer> answers) {
        this.context = context;
        this.scores = scores;
        this.answers = answers;
        this.type = type;
    }

    @Override
    public int getCount() {
        return scores.size();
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
            view = LayoutInflater.from(context).inflate(R.layout.new_score_card_adapter, viewGroup, false);
            viewHolder.scoreType = view.findViewById(R.id.score_type_name);
            viewHolder.typeScore = view.findViewById(R.id.score_type_score);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Double is unboxed for these comparisons, so -1.0 matches -1 and 0.0 matches 0.
        if (this.scores.get(i) == -1) {
            viewHolder.scoreType.setBackground(ContextCompat.getDrawable(context, R.drawable.score_not));
        } else if (this.scores.get(i) == 0) {
            viewHolder.scoreType.setBackground(ContextCompat.getDrawable(context, R.drawable.score_error));
        } else {
            viewHolder.scoreType.setBackground(ContextCompat.getDrawable(context, R.drawable.score_ok));
        }
        double score = this.scores.get(i);


        // A null answers list falls back to the score layout even when type is 1.
        if (type == 1&&answers!=null) {
            int answer = answers.get(i);
            if (answer == -1) {
                viewHolder.scoreType.setText("-");
            } else {
                // The answer is an index into the array from Utils.get26Letter(), so answer 2
                // shows element 2. An answer of -1 shows a dash instead.
                viewHolder.scoreType.setText(Utils.get26Letter()[answer]);
            }
            viewHolder.typeScore.setText(String.valueOf(i + 1));
            // Returning here skips the score text, which would otherwise overwrite the number
            // placed in typeScore.
            return view;
        }

        viewHolder.scoreType.setText(String.valueOf(i + 1));
        // An unattempted score is shown as zero. Because score is a double, -1 prints as "0.0".
        if (score == -1) {
            score = 0;
        }
        viewHolder.typeScore.setText(String.valueOf(score));
        return view;
    }

    private class ViewHolder {
        private Button scoreType;
        private TextView typeScore;
    }

    /**
     * answers may be null here, and in that case the cells use the score layout.
     */
    public void setData(int type, List<Double> scores, List<Integer> answers) {
        this.type = type;
        this.scores = scores;
        this.answers = answers;
        notifyDataSetChanged();
    }
}
