/*
 * Watches each touch sequence for a horizontal swipe. When one is found at finger-up, it tells an
 * optional listener the direction and keeps that up event from ScrollView's own handling. Every
 * other event goes to ScrollView unchanged.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ListenerScrollView extends ScrollView {

    public interface OnScrollListener{

        void onScroll(boolean isRight);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    private OnScrollListener listener;

    public ListenerScrollView(Context context) {
        super(context);
    }

    public ListenerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * These hold the down-event coordinates until the matching up event is compared against them.
     */
    private float eventX,eventY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            eventX = ev.getX();
            eventY = ev.getY();
        } else if(ev.getAction() == MotionEvent.ACTION_UP){
            float upX = ev.getX();
            float upY = ev.getY();
            // a mostly horizontal swipe is reported to the listener instead of scrolling
            if (Math.abs(upY - eventY) < 100 && Math.abs(upX - eventX) >= 200){
                // Examples: dx -250 sets isRight and returns false. dx +300 returns false with
                // isRight false. A dx of exactly 200 or -200 passes the outer test but matches
                // neither branch, so it returns true and still reports isRight false.
                boolean result = true;
                boolean isRight = false;
                if (upX - eventX < -200) {
                    result = false;
                    isRight = true;
                } else if (upX - eventX > 200) {
                    result = false;
                }
                if (listener != null) {
                    listener.onScroll(isRight);
                }
                return result;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
