/*
 * A horizontal, non-reversed LinearLayoutManager whose smoothScrollToPosition uses a
 * LinearSmoothScroller with its own speed, so RecyclerView.smoothScrollToPosition runs at the rate
 * set by MILLISECONDS_PER_INCH.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class ScrollLinearLayoutManager extends LinearLayoutManager {

    public ScrollLinearLayoutManager(Context context) {
        super(context, LinearLayoutManager.HORIZONTAL,false);
    }

    private float MILLISECONDS_PER_INCH = 5f;

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the layout manager so the scroller knows which way the target lies
                // when it is off screen.
                return ScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Returns milliseconds per pixel. With the value 5 and a density of 2.0, each
                // pixel takes 2.5 ms, and a smaller constant scrolls faster.
                return MILLISECONDS_PER_INCH / displayMetrics.density;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
