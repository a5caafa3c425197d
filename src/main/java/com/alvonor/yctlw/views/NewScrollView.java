/*
 * Reports touch gestures over a locked question type through EventBus, posting message 2 when a
 * press starts and message 3 when the gesture ends. pressSent pairs them so that each 2 is
 * followed by one 3.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.alvonor.yctlw.model.evenbus.activity.ActivityToActivityMessage;
import com.alvonor.yctlw.utils.QuestionNewTypeUtil;

import org.greenrobot.eventbus.EventBus;

public class NewScrollView extends ScrollView {

    public int newType;

    /**
     * Set when message 2 is posted and cleared when message 3 is posted.
     */
    private boolean pressSent;

    public NewScrollView(Context context) {
        super(context);
    }

    public NewScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNewType(int type){
        this.newType = type;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //新题型锁定时，按下时发送消息
        if(QuestionNewTypeUtil.isLock(newType)){
            // Interception sees the DOWN before any child does, so the press is reported even when
            // a child handles the touch.
            if(ev.getAction() == MotionEvent.ACTION_DOWN){
               EventBus.getDefault().post(ActivityToActivityMessage.getInstance(2));
               pressSent = true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //新题型锁定时，抬起时发送消息
        if(QuestionNewTypeUtil.isLock(newType)){
            if(ev.getAction() == MotionEvent.ACTION_UP && pressSent){
               // An UP reaches here only when the scroll view itself handles the gesture; other
               // gesture ends are covered in dispatchTouchEvent.
               pressSent = false;
               EventBus.getDefault().post(ActivityToActivityMessage.getInstance(3));
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs after super, so an UP already handled in onTouchEvent has cleared pressSent
        // and is not reported twice. Only pressSent is checked here, not the lock, so a reported
        // press still gets its closing message if the lock changes during the gesture.
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        if (pressSent && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            pressSent = false;
            EventBus.getDefault().post(ActivityToActivityMessage.getInstance(3));
        }
        return handled;
    }
}
