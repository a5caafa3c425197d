package com.alvonor.yctlw.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; pages are then changed only by code.
 * Swiping is off until setSlide(true) or setCanScroll(true).
 */
public class ViewPagerSlide extends ViewPager {
    /**
     * Pause before setCurrentDelay runs its action, so the new page is laid out first.
     */
    private static final long DELAY_MILLIS = 300;
    private boolean isSlide = false;

    public ViewPagerSlide(Context context) {
        super(context);
    }

    public ViewPagerSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSlide() {
        return isSlide;
    }

    public void setSlide(boolean slide) {
        isSlide = slide;
    }

    public void setCanScroll(boolean canScroll) {
        setSlide(canScroll);
    }

    /**
     * Shows page item, then runs action (may be null) once the page has settled.
     */
    public void setCurrentDelay(int item, Runnable action) {
        setCurrentItem(item);
        if (action != null) {
            postDelayed(action, DELAY_MILLIS);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isSlide && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isSlide && super.onTouchEvent(ev);
    }
}
