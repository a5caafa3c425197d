/*
 * Text view that slides vertically under a property animation and hides itself afterwards.
 * setAnimation builds and starts a new translationY animator, recording each frame's offset so
 * getCurrentY can report it. When the animation ends, the registered listener receives 0 and the
 * view turns invisible. endAnimation and clearAnimation stop the current animator early, and both
 * of those paths pass through the same end handling.
 */
package com.alvonor.yctlw.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alvonor.yctlw.utils.InterfaceUtil;

public class TextMoveView extends android.support.v7.widget.AppCompatTextView {

    private ObjectAnimator leftToRight;
    private float currentY;
    /**
     * Called from onAnimationEnd without a null check, so it has to be set before any animation
     * finishes, is ended or is cancelled.
     */
    InterfaceUtil.OnAnimationListener onAnimationListener;
    public TextMoveView(Context context) {
        super(context);
    }

    public TextMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextMoveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * delay is in seconds while animationTime is in milliseconds: delay 2 with animationTime 3000
     * waits 2000 ms and then moves for 3 s. Each call replaces the stored animator, so the stop
     * methods only reach the latest one.
     */
    public void setAnimation(float started,float end,int animationTime,int delay){
        leftToRight = ObjectAnimator.ofFloat(this,
                "translationY",   //这里是重点，平移的参数 参考属性模式的相关知识
                started,
                end);
        leftToRight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentY= (float) animation.getAnimatedValue();
            }
        });
        leftToRight.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onAnimationListener.onAnimationEnd(0);
                setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        leftToRight.setDuration(animationTime);
        int d = delay*1000;
        Log.i("TextMoveView", "setAnimation: "+d);
        leftToRight.setStartDelay(d);
        leftToRight.start();
    }

    /**
     * isStarted is already true during the start delay, so a pending animation is stopped as well.
     * end() jumps to the end value and runs onAnimationEnd, which notifies the listener and sets
     * INVISIBLE; GONE then replaces that so the view no longer takes layout space.
     */
    public void endAnimation(){
        if (leftToRight != null && leftToRight.isStarted()) {
            leftToRight.end();
            setVisibility(GONE);
        }
    }

    /**
     * Animator.cancel runs onAnimationCancel and then onAnimationEnd, so cancelling still notifies
     * the listener and leaves the view invisible.
     */
    @Override
    public void clearAnimation() {
        if (leftToRight != null) {
            leftToRight.cancel();
        }

    }


    public float getCurrentY() {
        return currentY;
    }

    public void setOnAnimationListener(InterfaceUtil.OnAnimationListener onAnimationListener) {
        this.onAnimationListener = onAnimationListener;
    }
}
