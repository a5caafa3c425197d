package com.alvonor.yctlw.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager that turns pages like a book: the page being turned slides away over the next one,
 * which stays in place underneath. The screen moves a shadow along the edge of the turning page.
 */
public class ReaderViewPager extends ViewPager {

    public ReaderViewPager(Context context) {
        this(context, null);
    }

    public ReaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (position > 0 && position <= 1) {
                    // The next page waits underneath.
                    page.setTranslationX(-page.getWidth() * position);
                } else {
                    page.setTranslationX(0);
                }
            }
        });
    }
}
