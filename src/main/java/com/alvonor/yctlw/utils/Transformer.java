/*
 * Exposes the ZoomOutPageTransformer class as a static field so callers can pick a ViewPager page
 * effect by class.
 */
package com.alvonor.yctlw.utils;

import android.support.v4.view.ViewPager;

/**
 *@desc 文件描述:viewpager切换效果集
 */

public class Transformer {

    public static Class<? extends ViewPager.PageTransformer> ZoomOutPageTransformer = com.alvonor.yctlw.utils.ZoomOutPageTransformer.class;
}
