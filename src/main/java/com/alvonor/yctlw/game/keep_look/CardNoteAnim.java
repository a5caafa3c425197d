/*
 * Makes a card hint blink by setting each frame's alpha to |sin(100·t)|, so the opacity swings
 * between 0 and 1 many times during one run.
 */
package com.alvonor.yctlw.game.keep_look;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 用来定义卡牌提示的动画
 */
public class CardNoteAnim extends Animation {
    // 这个方法在getTransformation方法中调用
    @Override
    protected void applyTransformation(float interpolatedTime,
                                       Transformation trans) {
        // sin函数取绝对值后值域是0-1，所以可以用来做透明度变化，这样看起来就有点一闪一闪的感觉
        trans.setAlpha((float) Math.abs(Math.sin(interpolatedTime*100)));
        super.applyTransformation(interpolatedTime, trans);
    }
}
