/*
 * Holds one bitmap for use as a background; it is set in the constructor and only read afterwards.
 */
package com.alvonor.yctlw.game.keep_look;

import android.graphics.Bitmap;

/**
 * 背景图片
 *
 */
public class Background {
    private Bitmap bitmap = null ; // 背景图片
    public Background(Bitmap bitmap) {
        this.bitmap = bitmap ; // 初始化图片
    }
    public Bitmap getBitmap() {
        return bitmap;
    }
}
