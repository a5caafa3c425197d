/*
 * Converts sp to whole pixels using the display's scaled density, rounded to nearest: 14sp at
 * density 2 gives 28.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;

/**
 * 类描述：尺寸换算
 */
public class DensityUtil {

    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
