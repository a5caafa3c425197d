/*
 * Fills a list of score cards from ScoreCardEntity items, with one card highlighted and the rest
 * drawn in the plain style. getView reuses recycled rows through the ViewHolder stored in the view
 * tag, then reads the score and card name from the list by position. setSelectPosition and
 * setScoreCardEntityList both store their value and call notifyDataSetChanged, so every visible
 * row is redrawn with the new highlight or data.
 */
package com.alvonor.yctlw.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ScoreCardEntity;

import java.util.List;

@SuppressLint("SetTextI18n")
public class ScoreCardAdapter extends BaseAdapter {
    private Context context;

    private List<ScoreCardEntity> scoreCardEntityList;

    /**
     * Index of the highlighted card; it starts at 0, so the first card is highlighted until
     * setSelectPosition is called.
     */
    private int selectPosition;

    public ScoreCardAdapter(Context context, List<ScoreCardEntity> scoreCardEntityList) {
        this.context = context;
        this.scoreCardEntityList = scoreCardEntityList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no cards instead of failing before data
        // arrives.
        if(scoreCardEntityList != null) {
            return scoreCardEntityList.size();
        }else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return fixed values; getView reads its data straight from
        // scoreCardEntityList.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row is inflated and has its four views looked up; a recycled row takes the
        // holder back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.new_score_card_typs_adapter, parent, false);

            holder.typeName = convertView.findViewById(R.id.type_name);
            holder.bg = convertView.findViewById(R.id.type_card_bg);
            holder.typeScore = convertView.findViewById(R.id.type_score);
            holder.typeScore1 = convertView.findViewById(R.id.type_score_1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the background and all three text colours, so a recycled row never
        // keeps the other state's style.
        if(selectPosition == position) {
            holder.bg.setBackground(ContextCompat.getDrawable(context,R.drawable.score_type_1));
            holder.typeName.setTextColor(ContextCompat.getColor(context,R.color.A2));
            holder.typeScore.setTextColor(ContextCompat.getColor(context,R.color.S21B0FF));
            holder.typeScore1.setTextColor(ContextCompat.getColor(context,R.color.S21B0FF));
        }else {
            holder.bg.setBackground(ContextCompat.getDrawable(context,R.drawable.score_type_2));
            holder.typeName.setTextColor(ContextCompat.getColor(context,R.color.background));
            holder.typeScore.setTextColor(ContextCompat.getColor(context,R.color.background));
            holder.typeScore1.setTextColor(ContextCompat.getColor(context,R.color.background));

        }
        // Only typeScore and typeName get text here; typeScore1 is only recoloured.
        holder.typeScore.setText(String.valueOf(scoreCardEntityList.get(position).getScore()));
        holder.typeName.setText(scoreCardEntityList.get(position).getCardName());

        return convertView;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    public void setScoreCardEntityList(List<ScoreCardEntity> scoreCardEntityList) {
        this.scoreCardEntityList = scoreCardEntityList;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private LinearLayout bg;
        private TextView typeScore;
        private TextView typeScore1;
        private TextView typeName;
    }
}
