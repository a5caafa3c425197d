/*
 * A ScrollView that passes each scroll-position change, with the new and old offsets, to one
 * optional listener.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 类描述：可监听滚动位置的ScrollView
 */
public class RLScrollView extends ScrollView {
    private OnScrollChangedListener onScrollListener;

    public RLScrollView(Context context) {
        super(context);
    }

    public RLScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RLScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);
    }

    /**
     * Only one listener is kept; a new call replaces it, and null stops the callbacks.
     */
    public void setOnScrollListener(OnScrollChangedListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The superclass runs first, so ScrollView's own handling is done before the listener sees
        // the change.
        super.onScrollChanged(x, y, oldx, oldy);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(x, y, oldx, oldy);
        }
    }
}
