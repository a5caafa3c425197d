/*
 * Shows one numbered button per ScoreCardPositionEntity with its score beneath, and colours each
 * button by the entity's submit type. getView reuses recycled rows through the holder kept in the
 * view tag. setPositionEntityList swaps the list and redraws through notifyDataSetChanged. A null
 * list yields no rows.
 */
package com.alvonor.yctlw.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ScoreCardPositionEntity;

import java.util.List;

@SuppressLint("SetTextI18n")
public class ScoreCardPositionAdapter extends BaseAdapter {
    private Context context;

    private List<ScoreCardPositionEntity> positionEntityList;



    public ScoreCardPositionAdapter(Context context, List<ScoreCardPositionEntity> positionEntityList) {
        this.context = context;
        this.positionEntityList = positionEntityList;
    }

    @Override
    public int getCount() {
        if(positionEntityList != null) {
            return positionEntityList.size();
        }else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return fixed values; getView reads positionEntityList directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row is inflated and looked up; every branch below sets the button background,
        // so a recycled row doesn't keep a stale one.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.new_score_card_adapter, parent, false);

            holder.scoreType = convertView.findViewById(R.id.score_type_name);
            holder.typeScore = convertView.findViewById(R.id.score_type_score);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.typeScore.setText(String.valueOf(positionEntityList.get(position).getScore()));
        // The submit type picks the background. Type 1 is split by score: exactly 0.0 gets
        // score_error and any other score gets score_ok. Type 2 always gets score_error, and any
        // other value, 0 included, gets score_not.
        int type = positionEntityList.get(position).getSubmitType();
        switch (type) {
            case 1:
                if(positionEntityList.get(position).getScore() == 0.0) {
                    holder.scoreType.setBackground(ContextCompat.getDrawable(context,R.drawable.score_error));
                }else {
                    holder.scoreType.setBackground(ContextCompat.getDrawable(context,R.drawable.score_ok));
                }

                break;
            case 2:
                holder.scoreType.setBackground(ContextCompat.getDrawable(context,R.drawable.score_error));
                break;
                default:
                    holder.scoreType.setBackground(ContextCompat.getDrawable(context,R.drawable.score_not));
                    break;
        }

        // The label is the 1-based position, so the first row reads "1" whatever the entity holds.
        holder.scoreType.setText(String.valueOf(position + 1));

        return convertView;
    }

    /**
     * Replaces the list by reference and redraws every row; passing null empties the view through
     * getCount.
     */
    public void setPositionEntityList(List<ScoreCardPositionEntity> positionEntityList) {
        this.positionEntityList = positionEntityList;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private Button scoreType;
        private TextView typeScore;
    }
}
