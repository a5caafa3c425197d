/*
 * Adds load-more to a pull-to-refresh layout. dispatchTouchEvent records the finger's down and
 * last y for every gesture before the layout handles it, and on release canLoadMore decides
 * whether to start a page load. The ListView is looked up in onLayout as the first ListView child.
 * isLoading is shared state: loadData sets it to true, only the screen clears it through
 * setLoading(false), and while it is true no further load starts.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-down refresh layout around a ListView that also loads the next page: when the user pulls
 * up at the end of the list, OnLoadListener.onLoad runs and a "加载中..." footer shows until the
 * screen calls setLoading(false).
 */
public class SwipeRefreshView extends SwipeRefreshLayout {

    /**
     * Smallest upward finger travel in pixels, scaled for the screen, that counts as a pull up.
     */
    private final int touchSlop;

    private ListView listView;

    private TextView footerView;

    private OnLoadListener onLoadListener;

    private boolean isLoading;

    private float downY, lastY;

    public SwipeRefreshView(Context context) {
        this(context, null);
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The search repeats on each layout until a ListView is found, then keeps that one; with
        // no ListView child, canLoadMore stays false.
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ListView) {
                    listView = (ListView) child;
                    break;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Both are set on down, so a tap without movement gives a travel of zero.
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                lastY = ev.getY();
                // The check runs only on UP, so one gesture starts at most one load; the event
                // still goes on to super, so refreshing and list scrolling see every event.
                if (canLoadMore()) {
                    loadData();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True when the finger moved up, the last item of a non-empty list is visible and no page is
     * loading or refreshing.
     */
    private boolean canLoadMore() {
        if (listView == null || onLoadListener == null || isLoading || isRefreshing()) {
            return false;
        }
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        // Positive when the finger moved up; e.g. down at 800, up at 780 with a slop of 16 gives
        // 20 ≥ 16, a pull up.
        boolean isPullUp = downY - lastY >= touchSlop;
        // E.g. with 20 items in the adapter, true only when position 19 is the last one on screen.
        boolean isAtBottom = listView.getLastVisiblePosition() == adapter.getCount() - 1;
        return isPullUp && isAtBottom;
    }

    private void loadData() {
        // The flag is set before onLoad, so a listener that calls setLoading(false) inside onLoad
        // leaves the view ready for the next load.
        setLoading(true);
        onLoadListener.onLoad();
    }

    /**
     * Shows or hides the loading footer. The screens call setLoading(false) when the page arrived.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
        // Before layout has found the list, only the flag changes and no footer is shown.
        if (listView == null) {
            return;
        }
        if (loading) {
            if (footerView == null) {
                footerView = new TextView(getContext());
                footerView.setGravity(Gravity.CENTER);
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                footerView.setPadding(0, padding, 0, padding);
                footerView.setText("加载中...");
                footerView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            }
            // Keeps repeated setLoading(true) calls from adding the footer twice; the footer is
            // also skipped when the list already has any other footer.
            if (listView.getFooterViewsCount() == 0) {
                // Added as not selectable, so tapping the footer is no item click.
                listView.addFooterView(footerView, null, false);
            }
        } else if (footerView != null) {
            listView.removeFooterView(footerView);
            downY = lastY = 0;
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
