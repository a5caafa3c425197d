/*
 * Shows adapter items side by side and scrolls them by hand rather than through View scrolling.
 * setAdapter and the data observer only raise dataChanged and ask for layout; onLayout then
 * rebuilds every child from the adapter, measures each at its own width and the row's height, sums
 * them into totalWidth and places them shifted left by offset. Drags call scrollTo, which moves
 * the existing children without a new layout, and flings run the OverScroller, which computeScroll
 * steps frame by frame. offset and totalWidth are shared by layout and scrolling, so scroll limits
 * follow the latest layout.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * List that shows its adapter's items in one row, scrolled sideways by dragging or flinging; a
 * tap on an item goes to the OnItemClickListener. Used for the candidate strips of the
 * handwriting and keyboard panels, which hold few items, so every item view is kept.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;

    /**
     * Raised by the observer and by setAdapter; onLayout clears it once it has rebuilt the
     * children.
     */
    private boolean dataChanged;

    /**
     * How far the row is scrolled, in pixels.
     */
    private int offset;

    /**
     * Sum of the children's measured widths plus left and right padding, as of the last onLayout;
     * getMaxOffset reads it.
     */
    private int totalWidth;

    private final OverScroller scroller;

    private final GestureDetector gestureDetector;

    /**
     * Any change or invalidation leads to a full rebuild of all child views on the next layout;
     * nothing is updated in place.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        if (getBackground() == null) {
            setBackgroundColor(Color.parseColor("#F2F2F2"));
        }
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so a touch catches the row where it is; returning true
                // lets the detector deliver the rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so adding it moves the content
                // left: offset 100 and a 30 px drag to the left give scrollTo(130).
                scrollTo(offset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a finger moving right must lower the offset; the 0
                // to getMaxOffset bounds make the fling stop at either end.
                scroller.fling(offset, 0, (int) -velocityX, 0, 0, getMaxOffset(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child edges already include the offset shift, so they match the tap's x in this
                // view; child index equals adapter position because children are added in adapter
                // order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
        // No double tap: every tap is an item's tap, however quick after the last.
        gestureDetector.setOnDoubleTapListener(null);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // The old adapter's changes must no longer trigger layouts here.
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        offset = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only when the parent does not fix the height; the width comes from super. Item 0 is
        // built just to be measured, and onLayout later forces every item to this height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // Wrap the height of the first item.
            View child = adapter.getView(0, null, this);
            child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(getMeasuredWidth(), child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            removeAllViewsInLayout();
            return;
        }
        // A count mismatch also triggers the rebuild. Each view is asked for with a null
        // convertView, so nothing is recycled.
        if (dataChanged || getChildCount() != adapter.getCount()) {
            dataChanged = false;
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // preventRequestLayout true keeps adding children from asking for another layout
                // pass during this one.
                addViewInLayout(child, -1, params, true);
            }
        }
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child takes its own content width but exactly the row's inner height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            x += child.getMeasuredWidth();
        }
        totalWidth = x + getPaddingRight();
        // Content may have shrunk since the last scroll: totalWidth 500 in a 300 px view allows at
        // most 200, so an offset of 350 becomes 200.
        offset = Math.max(0, Math.min(offset, getMaxOffset()));
        x = getPaddingLeft() - offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + height);
            x += child.getMeasuredWidth();
        }
    }

    private int getMaxOffset() {
        // Zero when all items fit, which disables scrolling.
        return Math.max(0, totalWidth - getWidth());
    }

    private void scrollTo(int newOffset) {
        newOffset = Math.max(0, Math.min(newOffset, getMaxOffset()));
        // Moving further along the row makes dx negative: offset 100 to 130 shifts every child 30
        // px left.
        int dx = offset - newOffset;
        if (dx == 0) {
            return;
        }
        offset = newOffset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        // True while the fling runs; each frame moves to its current x and schedules the next
        // frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps the parent from taking over the gesture once it has started here.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(ev);
        // Always consumed so that the rest of the gesture keeps arriving.
        return true;
    }
}
