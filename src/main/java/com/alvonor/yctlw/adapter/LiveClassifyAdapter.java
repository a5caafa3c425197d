/*
 * Shows a RecyclerView list of category names in which one row, held by index, is drawn
 * highlighted. A tap on a row first reports its index to the caller's listener, then moves the
 * highlight to that row and rebinds every row so the old row loses its style. initData swaps the
 * list but keeps the highlighted index.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.CategoryUtil;

import java.util.List;

public class LiveClassifyAdapter extends RecyclerView.Adapter<LiveClassifyAdapter.ViewHolder> {

    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<CategoryUtil> categoryUtils;
    private Context context;
    /**
     * Index of the highlighted row. Nothing checks it against the list size, so an index past the
     * end highlights no row.
     */
    private int selectPosition;
    private OnItemClickListener onItemClickListener;

    public LiveClassifyAdapter(List<CategoryUtil> categoryUtils, Context context, int selectPosition, OnItemClickListener onItemClickListener) {
        this.categoryUtils = categoryUtils;
        this.context = context;
        this.selectPosition = selectPosition;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.live_classify_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Both branches set colour, size and typeface because holders are reused. Without that, a
        // holder last bound as the highlighted row would keep its 18sp bold look in a plain row.
        if (selectPosition == position) {
            holder.tv.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
            holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            holder.tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            holder.tv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
            holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        holder.tv.setText(categoryUtils.get(position).getCatname());
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // The listener is told before selectPosition moves.
                    onItemClickListener.onItemClickListener(position);
                }
                // Uses the position captured at bind time. The full rebind that follows restyles
                // both rows, so a tap on row 3 while row 1 is highlighted turns row 1 plain and
                // row 3 bold.
                selectPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        if (categoryUtils == null) {
            return 0;
        }
        return categoryUtils.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv;
        public View view;

        public ViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.live_classify_list_item_tv);
            this.view = view.findViewById(R.id.live_classify_list_item_view);
        }
    }

    /**
     * selectPosition is left unchanged, so the same index stays highlighted in the new list.
     */
    public void initData(List<CategoryUtil> categoryUtils) {
        this.categoryUtils = categoryUtils;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        public void onItemClickListener(int position);
    }
}
