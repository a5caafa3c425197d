/*
 * Shows each string of the dates array as a text row. The row at selectPosition is coloured
 * mainColor and the others A2. The initData overloads swap the array and/or the selection, then
 * redraw every row through notifyDataSetChanged. A tap reports the row's current layout position
 * to the listener.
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
import com.alvonor.yctlw.interances.OnRecylerViewItemClickListener;

public class SingleScoreNameRecylerAdapter extends RecyclerView.Adapter<SingleScoreNameRecylerAdapter.GradeViewHolder> {

    private Context context;
    private String[] dates;
    private int selectPosition;
    private OnRecylerViewItemClickListener listener;

    public SingleScoreNameRecylerAdapter(Context context, int selectPosition, String[] dates) {

        this.context = context;
        this.selectPosition = selectPosition;
        this.dates = dates;
    }

    @Override
    public GradeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GradeViewHolder(LayoutInflater.from(context).inflate(R.layout
                        .text_view_layout,
                parent, false));
    }

    @Override
    public void onBindViewHolder(final GradeViewHolder holder, int position) {
        // Both colours are set explicitly, so a recycled holder drops any earlier highlight.
        if (selectPosition == position) holder.textView.setTextColor(ContextCompat
                .getColor(context,R.color.mainColor));
        else   holder.textView.setTextColor(ContextCompat.getColor(context,R.color
                .A2));
        holder.textView.setText(dates[position]);

        // Rows bound before setOnItemClickLitener was called get no click listener until they are
        // rebound.
        if(listener!=null){
            holder.textView.setOnClickListener(v -> {
                listener.onItemClick(holder.itemView,holder.getLayoutPosition());
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list instead of failing in getItemCount.
        if (dates == null) return 0;
        else return dates.length;
    }

    /**
     * 初始化/刷新数据
     */
    public void initData(String[] dates, int selectPosition) {
        this.dates = dates;
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    public void initData(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    class GradeViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public GradeViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.text_view);
        }
    }

    public void setOnItemClickLitener(OnRecylerViewItemClickListener listener) {
        this.listener = listener;
    }
}
