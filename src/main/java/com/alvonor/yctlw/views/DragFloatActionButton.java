/*
 * onTouchEvent tracks each gesture from ACTION_DOWN, keeping the start point, the last raw point
 * and the parent's size. Once the finger passes the touch slop, it moves the button by each raw
 * delta, clamped to the parent, and on release or cancel it animates the button to the nearer
 * side. Events reach super.onTouchEvent only until the gesture becomes a drag, so a drag never
 * ends in a click.
 */
package com.alvonor.yctlw.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * Floating round button (the mark button of the question screens) that the user can drag inside
 * its parent. On release it snaps to the nearer side edge; a touch that does not move is a click.
 */
public class DragFloatActionButton extends ImageView {

    /**
     * Read again at every ACTION_DOWN; while either is 0, moves are ignored.
     */
    private int parentHeight;
    private int parentWidth;

    //按下时的坐标和上一次的坐标
    private float downX, downY, lastX, lastY;
    //是否拖动
    private boolean isDrag;

    private final int touchSlop;

    public DragFloatActionButton(Context context) {
        this(context, null);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Makes super.onTouchEvent return true for ACTION_DOWN, so the button keeps receiving the
        // rest of the gesture.
        setClickable(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses screen coordinates, because the button moves under the finger and its own
        // coordinates would shift with every setX.
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isDrag = false;
                downX = lastX = rawX;
                downY = lastY = rawY;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    ViewGroup parent = (ViewGroup) getParent();
                    parentHeight = parent.getHeight();
                    parentWidth = parent.getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (parentHeight <= 0 || parentWidth <= 0) {
                    break;
                }
                // E.g. with a slop of 16 px, a move of 10 px right and 10 px down (14.1 px) is not
                // yet a drag.
                if (!isDrag && Math.hypot(rawX - downX, rawY - downY) < touchSlop) {
                    break;
                }
                isDrag = true;
                // The clamp keeps the button inside the parent; e.g. a parent of 1080 px and a
                // button of 120 px allow x from 0 to 960, so 950 plus a 30 px move lands at 960.
                float newX = Math.max(0, Math.min(getX() + rawX - lastX, parentWidth - getWidth()));
                float newY = Math.max(0, Math.min(getY() + rawY - lastY, parentHeight - getHeight()));
                setX(newX);
                setY(newY);
                lastX = rawX;
                lastY = rawY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDrag) {
                    // super saw ACTION_DOWN and may have set the pressed state; a drag skips super
                    // on release, so the state is cleared here.
                    setPressed(false);
                    //靠边吸附
                    float targetX = getX() + getWidth() / 2f >= parentWidth / 2f ? parentWidth - getWidth() : 0;
                    animate().setInterpolator(new DecelerateInterpolator()).setDuration(300).x(targetX).start();
                    return true;
                }
                break;
        }
        //拖动时消耗事件，否则按普通点击处理
        return isDrag || super.onTouchEvent(event);
    }
}
