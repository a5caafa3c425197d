/*
 * Fills a RecyclerView with press categories as text items and colours the one whose cid equals
 * the selected id. Clicks are passed to an optional OnRecylerViewItemClickListener with the item's
 * current layout position. initData swaps the list and the selection together, then redraws.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.PressGson;
import com.alvonor.yctlw.interances.OnRecylerViewItemClickListener;

import java.util.ArrayList;

public class GradeRecylerAdapter extends RecyclerView.Adapter<GradeRecylerAdapter.GradeViewHolder> {
    private Context context;
    /**
     * Selected category id; onBindViewHolder calls equals on it, so it must be non-null whenever
     * there are items.
     */
    private String grideId;
    private ArrayList<PressGson> datas;
    private OnRecylerViewItemClickListener listener;

    public GradeRecylerAdapter(Context context, String grideId, ArrayList<PressGson> datas) {
        this.context = context;
        this.grideId = grideId;
        this.datas = datas;
    }

    @Override
    public GradeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GradeViewHolder(LayoutInflater.from(context).inflate(R.layout.text_view_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final GradeViewHolder holder, final int position) {
        // Both colour branches are set so that a recycled holder never keeps the highlight colour
        // from an earlier row.
        if (grideId.equals(datas.get(position).cid)) {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
        } else {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.A2));
        }
        holder.textView.setText(datas.get(position).catname);
        // The click handler is attached only if a listener exists at bind time. A listener set
        // later reaches only rows bound after that, and a recycled holder keeps whatever handler
        // it already had.
        if (listener != null) {
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position when the click happens instead of using the bound
                    // position, so the value stays correct after the list shifts.
                    int pos = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (datas == null) {
            return 0;
        }
        return datas.size();
    }


    class GradeViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public GradeViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_view);
        }
    }

    public void initData(ArrayList<PressGson> datas, String grideId) {
        this.datas = datas;
        this.grideId = grideId;
        notifyDataSetChanged();
    }

    public void setOnItemClickLitener(OnRecylerViewItemClickListener listener) {
        this.listener = listener;
    }
}
