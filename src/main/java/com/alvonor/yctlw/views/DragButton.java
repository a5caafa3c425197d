/*
 * A Button the user can drag inside its parent ViewGroup. On release it glides to the parent's
 * left or right edge, whichever side the finger is on. The parent's size is captured on
 * ACTION_DOWN, and every move shifts the button by the finger's delta, clamped to the parent.
 * isNotDrag combines the drag flag with the button's position to decide whether a touch is
 * consumed here or passed on to the Button's own press and click handling.
 */
package com.alvonor.yctlw.views;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

public class DragButton extends Button {
    public DragButton(Context context) {
        super(context);
    }

    public DragButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //初始x，y坐标
    private int lastX, lastY;
    //是否拖动
    private boolean isDrag;
    /**
     * Cached on ACTION_DOWN. While either value is zero, move events are ignored.
     */
    private int parentHeight;
    private int parentWidth;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the button moves under the finger, so
        // coordinates relative to the view would shift with every move.
        int eventX = (int) event.getRawX();
        int eventY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN://手指触碰屏幕
                setPressed(true);
                //设置isDrag = false 默认没有拖动
                isDrag = false;
                // Keeps the parent from intercepting the move events that follow.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = eventX;
                lastY = eventY;
                if (getParent() != null) {
                    ViewGroup viewGroup = (ViewGroup) getParent();
                    parentHeight = viewGroup.getHeight();
                    parentWidth = viewGroup.getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE://手指在屏幕上滑动
                if (parentHeight <= 0 || parentWidth == 0) {
                    isDrag = false;
                    break;
                }
                //拖动
                isDrag = true;
                int dx = eventX - lastX;
                int dy = eventY - lastY;
                //移动距离大于一个单位
                int distance = (int) Math.sqrt(dx * dx + dy * dy);
                // dx and dy are ints, so this is zero only when both are zero. Such a move event
                // clears isDrag.
                if (distance == 0) {
                    isDrag = false;
                    break;
                }
                //X坐标跟新后的位置
                float newX = getX() + dx;
                //Y坐标跟新后的位置
                float newY = getY() + dy;
                //左边界碰撞处理
                if (newX < 0) {
                    // Example: with parentWidth 1080 and width 200, newX is held between 0 and
                    // 880.
                    newX = 0;
                }
                //右边界碰撞处理
                else if (newX > parentWidth - getWidth()) {
                    newX = parentWidth - getWidth();
                }
                //上边界碰撞处理
                if (newY < 0) {
                    newY = 0;
                }
                //下边界碰撞处理
                else if (newY + getHeight() > parentHeight) {
                    // Example: with parentHeight 1920, height 150 and newY 1800, the bottom would
                    // sit at 1950, so newY becomes 1770.
                    newY = parentHeight - getHeight();
                }
                setX(newX);
                setY(newY);
                lastX = eventX;
                lastY = eventY;
                Log.i("aa", "isDrag=" + isDrag + "getX=" + getX() + ";getY=" + getY() + ";parentWidth=" + parentWidth);
                break;
            case MotionEvent.ACTION_UP://手指离开屏幕
                // Runs when the button was dragged or is resting away from both edges. Otherwise
                // super.onTouchEvent handles the release as a normal click.
                if (!isNotDrag()) {
                    //执行动画
                    setPressed(false);
                    // Compares the raw finger X with half the parent width. Example: with
                    // parentWidth 1080, width 200 and x 500, xBy(380) brings the button to 880.
                    // The left branch animates x from its current value to 0. Both take 500 ms
                    // with deceleration.
                    if (eventX >= (parentWidth / 2)) {//靠右吸附
                        animate().setInterpolator(new DecelerateInterpolator()).setDuration(500).xBy(parentWidth - getWidth() - getX()).start();
                    } else {//靠左吸附
                        ObjectAnimator oa = ObjectAnimator.ofFloat(this, "x", getX(), 0);
                        oa.setInterpolator(new DecelerateInterpolator());
                        oa.setDuration(500);
                        oa.start();
                    }
                }
                break;
        }
        //如果是拖拽则消耗事件，否则正常传递即可。
        return !isNotDrag() || super.onTouchEvent(event);
    }

    /**
     * True only when no drag happened and x is exactly 0 or exactly parentWidth minus width. In
     * that case onTouchEvent returns super's result. In every other case the event is consumed and
     * super is not called at all.
     */
    private boolean isNotDrag() {
        return !isDrag && (getX() == 0 || getX() == parentWidth - getWidth());
    }
}
