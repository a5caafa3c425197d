package com.alvonor.yctlw.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * GridView whose items can be dragged out after a long press, e.g. a word onto a word class
 * button. While dragging, the item follows the finger and OnItemMoveListener.onMove gets the
 * finger's screen position; on release onUp gets the dragged item's position. A short tap is an
 * ordinary item click.
 */
public class XGridView extends GridView {

    private OnItemMoveListener onItemMoveListener;

    private final int touchSlop;

    private float downX, downY;

    private int dragPosition = INVALID_POSITION;

    private View dragView;

    private boolean dragging;

    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            if (dragPosition == INVALID_POSITION) {
                return;
            }
            dragView = getChildAt(dragPosition - getFirstVisiblePosition());
            if (dragView != null) {
                dragging = true;
                ViewCompat.setTranslationZ(dragView, 1f);
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    };

    public XGridView(Context context) {
        this(context, null);
    }

    public XGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragPosition = pointToPosition((int) downX, (int) downY);
                if (onItemMoveListener != null && dragPosition != INVALID_POSITION) {
                    postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    dragView.setTranslationX(ev.getX() - downX);
                    dragView.setTranslationY(ev.getY() - downY);
                    onItemMoveListener.onMove((int) ev.getRawX(), (int) ev.getRawY());
                    return true;
                }
                if (Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    removeCallbacks(startDrag);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDrag);
                if (dragging) {
                    dragging = false;
                    dragView.setTranslationX(0);
                    dragView.setTranslationY(0);
                    ViewCompat.setTranslationZ(dragView, 0);
                    dragView = null;
                    // The grid's own press is cancelled, so the drag is no click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    onItemMoveListener.onUp(dragPosition);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnItemMoveListener(OnItemMoveListener onItemMoveListener) {
        this.onItemMoveListener = onItemMoveListener;
    }

    public interface OnItemMoveListener {
        /**
         * The dragged item is at this screen position.
         */
        void onMove(int x, int y);

        /**
         * The item at position was dropped.
         */
        void onUp(int position);
    }
}
