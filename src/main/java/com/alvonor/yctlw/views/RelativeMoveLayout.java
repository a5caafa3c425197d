/*
 * Moves this layout vertically by animating translationY with an ObjectAnimator. The layout is
 * shown when the animation starts; when it ends, the listener is called with 0 and the layout
 * becomes INVISIBLE. Each setAnimation call builds and starts a new animator. endAnimation jumps
 * the animator to its end value and then hides the layout with GONE, while clearAnimation only
 * cancels it. currentY follows the animated value, so callers can read the position mid-flight.
 */
package com.alvonor.yctlw.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvonor.yctlw.utils.InterfaceUtil;

public class RelativeMoveLayout extends RelativeLayout{

    InterfaceUtil.OnAnimationListener onAnimationListener;
    private ObjectAnimator leftToRight;
    /**
     * Last translationY written by the update listener; after a cancel it keeps the last frame's
     * value.
     */
    private float currentY;

    public RelativeMoveLayout(Context context) {
        super(context);
    }

    public RelativeMoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeMoveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The parameter named delay becomes the animation length. The parameter named duration is
     * truncated to a whole number, times 1000, and becomes the start delay: setAnimation(0, 500,
     * 3000, 2.7) waits 2000 ms, then runs for 3000 ms. A listener must be set before the animation
     * ends, because onAnimationEnd calls it.
     */
    public void setAnimation(float startY, float endY, int delay ,double duration) {
        leftToRight = ObjectAnimator.ofFloat(this, "translationY", startY, endY);
        leftToRight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentY=(float)animation.getAnimatedValue();
            }
        });
        leftToRight.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                RelativeMoveLayout.this.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onAnimationListener.onAnimationEnd(0);

                RelativeMoveLayout.this.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        Log.i("TextMoveView", "setAnimation: "+delay);
        leftToRight.setDuration(delay);
        leftToRight.setStartDelay(((long)duration)*1000);
        Log.i("TextMoveView", "setAnimation: delay"+duration*1000);
        leftToRight.start();

    }

    public void endAnimation(){
        if(leftToRight!=null&&leftToRight.isRunning()){
            // end() runs onAnimationEnd synchronously, so the listener fires and INVISIBLE is
            // applied before GONE replaces it.
            leftToRight.end();
            this.setVisibility(View.GONE);
        }
    }

    @Override
    public void clearAnimation() {
        if(leftToRight!=null)
            leftToRight.cancel();

    }

    public float getCurrentY() {
        return currentY;
    }

    public void setOnAnimationListener(InterfaceUtil.OnAnimationListener onAnimationListener){
        this.onAnimationListener = onAnimationListener;
    }
}
