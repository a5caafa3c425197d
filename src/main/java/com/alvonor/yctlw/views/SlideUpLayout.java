/*
 * Implements a bottom drawer. The first child is a header pinned to the bottom edge, and the
 * second child sits just below the visible area, where scrolling the whole layout up by at most
 * the content's height reveals it. Vertical drags move the scroll directly. On release, a Scroller
 * animates to fully open or fully closed, driven frame by frame through computeScroll. The opened
 * flag holds the state it snapped to and is reported to an OpenListener after each release.
 */
package com.alvonor.yctlw.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.alvonor.yctlw.utils.L;

public class SlideUpLayout extends LinearLayout {
    public Scroller scroller;
    public View contentView;
    public View headerView;
    public int lastY;
    public boolean opened;
    public int downY;

    public boolean isOpened() {
        return opened;
    }

    public SlideUpLayout(Context context) {
        this(context, null);
    }

    public SlideUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // scroller is created in onMeasure, so this relies on a measure pass having run first.
        // invalidate keeps requesting frames until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Needs at least two children. The header's bottom meets this view's bottom and the
        // content starts exactly there, so at scrollY 0 only the header shows, and at scrollY
        // equal to the content height the content is fully in view beneath the header.
        headerView.layout(0, getMeasuredHeight() - headerView.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
        contentView.layout(0, getMeasuredHeight(), getMeasuredWidth(), headerView.getBottom() + contentView.getMeasuredHeight());

    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A new Scroller is made on every measure pass, so an animation still running at that
        // moment is dropped.
        scroller = new Scroller(getContext());
        headerView = getChildAt(0);
        contentView = getChildAt(1);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getY() is in this view's own coordinates and is not shifted by the scroll. When
                // open, the header's visible bottom is therefore headerView.getBottom() minus the
                // content height.
                downY = lastY = (int) event.getY();
                // Ignore touches that start outside the slidable area
                if (opened && downY > headerView.getBottom() - contentView.getMeasuredHeight()) {
                    return false;
                } else if (!opened && downY < headerView.getTop()) {
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) event.getY() - lastY;
                // Dragging up gives a negative dy and raises the scroll. From scrollY 0, a 30 px
                // upward move gives moveY 30. The clamp to 0..content height keeps the drag within
                // either edge.
                int moveY = getScrollY() - dy;
                if (moveY < 0) {
                    moveY = 0;
                } else if (moveY > contentView.getMeasuredHeight()) {
                    moveY = contentView.getMeasuredHeight();
                }
                scrollTo(0, moveY);
                lastY = (int) event.getY();
                return true;

                case MotionEvent.ACTION_UP:
                int scrollY = getScrollY();
                L.d("滚动了="+scrollY+"---"+contentView.getMeasuredHeight());
                // A 100 px threshold picks the snap. With 600 px of content, a closed drawer
                // released at 150 opens (startScroll by 450 over 500 ms), and one released at 80
                // closes. An open drawer stays open only above 600 - 100 = 500.
                if (!opened) {
                    if (scrollY > 100) {
                        opened = true;
                        scroller.startScroll(getScrollX(), getScrollY(), 0, contentView.getMeasuredHeight() - scrollY, 500);
                    } else {
                        opened = false;
                        scroller.startScroll(getScrollX(), getScrollY(), 0, -scrollY, 500);
                    }
                } else {
                    if (scrollY > contentView.getMeasuredHeight() - 100) {
                        opened = true;
                        scroller.startScroll(getScrollX(), getScrollY(), 0, contentView.getMeasuredHeight() - scrollY, 500);
                    } else {
                        opened = false;
                        scroller.startScroll(getScrollX(), getScrollY(), 0, -scrollY, 500);
                    }
                }
                // Called on every release, even when the state did not change.
                if(openListener != null){
                    openListener.onStateChanged(opened);
                }

                // Triggers a redraw so computeScroll runs and advances the started animation.
                invalidate();
                return true;

                default:
                    return false;
        }
    }
    public OpenListener openListener;

    public void setOpenLister(OpenListener openListener) {
        this.openListener = openListener;
    }

    public interface OpenListener{
        void onStateChanged(boolean isOpened);
    }
}
