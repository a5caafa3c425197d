/*
 * Smooth scroller that, in both vertical and horizontal lists, stops with the target item's start
 * edge aligned to the RecyclerView's start.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/**
 *@desc 文件描述:RecyclerView滚动帮助类,目标项对齐到开头
 */

public class TopSmoothScroller extends LinearSmoothScroller {
    public TopSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }
}
