/*
 * Supplies a RecyclerView with a near-endless strip of images that cycles through three rhythm
 * backgrounds. Each holder looks up its ImageView once, and binding only picks the drawable from
 * the position.
 */
package com.alvonor.yctlw.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvonor.yctlw.R;

public class ScrollAdapter extends RecyclerView.Adapter<ScrollAdapter.ViewHolder> {
    private int[] bg = {R.drawable.rhythm_bg1, R.drawable.rhythm_bg2, R.drawable.rhythm_bg3};

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_scroll, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // position % 3 repeats the three drawables in order; position 4, for example, gets
        // rhythm_bg2.
        holder.item_bg.setImageResource(bg[position % 3]);
    }

    @Override
    public int getItemCount() {
        // Reporting Integer.MAX_VALUE items lets the list keep scrolling without running out.
        return Integer.MAX_VALUE;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView item_bg;

        public ViewHolder(View view) {
            super(view);
            item_bg = (ImageView) view.findViewById(R.id.item_bg);
        }
    }
}
