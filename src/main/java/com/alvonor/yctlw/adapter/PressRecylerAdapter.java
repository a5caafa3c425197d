/*
 * Shows category names (the catname of each PressUtils entry) as text rows in a RecyclerView. The
 * row whose cid equals grideId gets the title-bar color and every other row gets A2. initData
 * replaces both the list and the highlighted id, then redraws every row. Clicks pass the row's
 * current layout position to the listener registered through setOnItemClickLitener.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.interances.OnRecylerViewItemClickListener;
import com.alvonor.yctlw.utils.PressUtils;

import java.util.ArrayList;

public class PressRecylerAdapter extends RecyclerView.Adapter<PressRecylerAdapter.PressViewHolder> {
    private Context context;
    private ArrayList<PressUtils> datas;
    private OnRecylerViewItemClickListener listener;
    /**
     * The cid of the row to highlight; onBindViewHolder calls equals on it, so it must be non-null
     * whenever rows are bound.
     */
    private String grideId;

    public PressRecylerAdapter(Context context, String id, ArrayList<PressUtils> datas) {
        this.context = context;
        this.grideId = id;
        this.datas = datas;
    }

    @Override
    public PressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PressViewHolder(LayoutInflater.from(context).inflate(R.layout.text_view_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(PressViewHolder holder, int position) {
        // Both branches set a color because holders are recycled; without the else, a reused row
        // would keep its previous item's highlight.
        if (grideId.equals(datas.get(position).cid)) {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
        } else {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.A2));
        }
        holder.textView.setText(datas.get(position).catname);
        // The click handler is attached only if a listener already exists at bind time, so
        // setOnItemClickLitener should be called before rows are bound; rows bound earlier get no
        // handler until they are bound again.
        if (listener != null) {
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so a
                    // click after items move still reports where the row sits now.
                    int position = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public void initData(ArrayList<PressUtils> datas, String id) {
        // Turns null or empty into "", so grideId.equals in onBindViewHolder always has a non-null
        // receiver.
        id = TextUtils.isEmpty(id) ? "" : id;
        this.datas = datas;
        this.grideId = id;
        notifyDataSetChanged();
    }

    class PressViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public PressViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_view);
        }
    }

    public void setOnItemClickLitener(OnRecylerViewItemClickListener listener) {
        this.listener = listener;
    }


}
