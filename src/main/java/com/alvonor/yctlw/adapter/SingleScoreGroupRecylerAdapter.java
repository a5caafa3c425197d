/*
 * Lists group filters in a RecyclerView. Two fixed rows, "全部" (all) at position 0 and "好友"
 * (friends) at position 1, come before one row per GroupUtil. The row whose position equals
 * grideId is coloured mainColor and all others A2. The initData overloads replace the list and/or
 * the selection and redraw every row. Taps report the row's current layout position to a listener.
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
import com.alvonor.yctlw.utils.GroupUtil;

import java.util.List;

public class SingleScoreGroupRecylerAdapter extends RecyclerView.Adapter<SingleScoreGroupRecylerAdapter.GradeViewHolder> {

    private Context context;
    private int grideId;
    private List<GroupUtil> datas;
    private OnRecylerViewItemClickListener listener;

    public SingleScoreGroupRecylerAdapter(Context context, int grideId, List<GroupUtil> datas) {

        this.context = context;
        this.grideId = grideId;
        this.datas = datas;
    }

    @Override
    public GradeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GradeViewHolder(LayoutInflater.from(context).inflate(R.layout
                        .text_view_layout,
                parent, false));
    }

    @Override
    public void onBindViewHolder(final GradeViewHolder holder, int position) {
        // The colour is set in both cases on every bind, so recycled holders never keep a stale
        // highlight.
        if (grideId==position) holder.textView.setTextColor(ContextCompat.getColor(context,R.color.mainColor));
        else   holder.textView.setTextColor(ContextCompat.getColor(context,R.color.A2));

        // Group rows are offset by two, so position 2 shows datas.get(0) and position 5 shows
        // datas.get(3).
        if (position == 0) holder.textView.setText("全部");
        else if (position == 1) holder.textView.setText("好友");
        else holder.textView.setText(datas.get(position - 2).getName());

        // The click listener is attached only if one was set before this bind. Setting it later
        // affects rows only once they are rebound.
        if(listener!=null){
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time rather than capturing the bound one, so the
                    // reported index follows moves made since binding.
                    int position = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView,position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list still gives the two fixed rows; otherwise the count is the list size plus
        // two.
        if (datas == null) return 2;
        else return datas.size()+2;
    }

    /**
     * 初始化/刷新数据
     */
    public void initData(List<GroupUtil> datas, int grideId) {
        this.datas = datas;
        this.grideId = grideId;
        notifyDataSetChanged();
    }

    public void initData(int grideId) {
        this.grideId = grideId;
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
