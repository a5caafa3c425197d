/*
 * A LinearLayout that can take every touch away from its children. After setChildClickable(false),
 * onInterceptTouchEvent returns true, so events come to this layout instead of its children. The
 * default of true lets children receive touches as usual.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {

    private boolean childClickable = true;

    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !childClickable;
    }

    public void setChildClickable(boolean isClickable) {
        this.childClickable = isClickable;
    }
}
