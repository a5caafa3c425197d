package com.alvonor.yctlw.views.imageedit.core.util;

/**
 * Helpers of the image editor.
 */
public class IMGUtils {

    private IMGUtils() {
    }

    /**
     * The largest power of two not above rawSampleSize (at least 1), the value BitmapFactory
     * uses as inSampleSize.
     */
    public static int inSampleSize(int rawSampleSize) {
        int sampleSize = 1;
        while (sampleSize * 2 <= rawSampleSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
