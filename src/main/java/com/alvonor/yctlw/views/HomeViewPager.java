/*
 * View pager whose swiping is blocked while isSlide is true: it never intercepts touches, so child
 * views still get them, and it consumes its own touches without paging.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页导航控件
 */

public class HomeViewPager extends ViewPager {

    private boolean isSlide = true; //是否禁止滑动
    public HomeViewPager(Context context) {
        super(context);
    }

    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With isSlide false, both methods defer to the normal paging behavior.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(isSlide)
            return true;
        else
            return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !isSlide && super.onInterceptTouchEvent(ev);
    }

}
