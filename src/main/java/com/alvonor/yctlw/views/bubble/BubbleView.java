/*
 * Hosts a Bubble built with this view and passes it the view's size changes, layout passes and
 * draw calls, in that order of lifecycle; the Bubble is exposed through getmBubble.
 */
package com.alvonor.yctlw.views.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleView extends FrameLayout {

    private Bubble mBubble;

    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, so without this flag mBubble.onDraw would never be
        // called.
        setWillNotDraw(false);
        mBubble = new Bubble(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBubble.onSizeChanged(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mBubble.onLayout(changed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mBubble.onDraw(canvas);
    }

    public Bubble getmBubble() {
        return mBubble;
    }
}
