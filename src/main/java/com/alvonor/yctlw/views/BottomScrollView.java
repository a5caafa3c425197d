/*
 * Reports on each scroll change whether the bottom of the first child has come into view, so the
 * listener set by setOnScrollToBottomLintener can load the next page. Nothing is reported before
 * both a listener and a child exist.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener whether it has been scrolled to the bottom, so that the
 * screen can load the next page.
 */
public class BottomScrollView extends ScrollView {

    private OnScrollToBottomListener onScrollToBottomListener;

    public BottomScrollView(Context context) {
        super(context);
    }

    public BottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollToBottomListener == null || getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        // Compares the visible bottom edge with the child's height plus padding; e.g. a 1000 px
        // view over a 3000 px child with no padding reports true once t reaches 2000.
        boolean isBottom = t + getHeight() >= child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        // Also called with false, on every scroll step, so the listener hears true many times
        // while the view sits near the bottom.
        onScrollToBottomListener.onScrollBottomListener(isBottom);
    }

    public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
        this.onScrollToBottomListener = listener;
    }

    public interface OnScrollToBottomListener {
        void onScrollBottomListener(boolean isBottom);
    }
}
