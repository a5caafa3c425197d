/*
 * Scales ViewPager pages by their distance from the centre: the centred page is enlarged to 1.2,
 * pages one position or more away are at normal size, and pages on either side are shifted a
 * couple of pixels toward the centre while the pager scrolls.
 */
package com.alvonor.yctlw.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 1.2f;

    public ZoomOutPageTransformer(){
    }

    @Override
    public void transformPage(View view, float position) {
        if (position < -1.0f) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
        } else if (position <= 1.0f) { // [-1,1]
            // The scale falls linearly from 1.2 at position 0 to 1.0 at ±1; e.g. position 0.5
            // gives 1.0 + 0.5 * 0.2 = 1.1, and that page is then shifted by -2.2 pixels.
            float scaleFactor = MIN_SCALE + (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE);
            view.setScaleX(scaleFactor);
            // At exactly position 0 the translation keeps its previous value, as it does in both
            // off-screen branches.
            if(position > 0){
                view.setTranslationX(-scaleFactor*2); //右翻动
            }else if(position < 0){
                view.setTranslationX(scaleFactor*2);//左翻动
            }
            view.setScaleY(scaleFactor);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
        }
    }
}
