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
            if(ev.getAction() == MotionEvent.ACTION_DOWN){
               // This is sent only on DOWN. Interception is still left to ScrollView, so the
               // message never changes who handles the touch.
               EventBus.getDefault().post(ActivityToActivityMessage.getInstance(2));
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //新题型锁定时，抬起时发送消息
        if(QuestionNewTypeUtil.isLock(newType)){
            if(ev.getAction() == MotionEvent.ACTION_UP){
               // An UP reaches here only when the scroll view itself handles the gesture, so a
               // DOWN message may get no matching UP.
               EventBus.getDefault().post(ActivityToActivityMessage.getInstance(3));
            }
        }
        return super.onTouchEvent(ev);
    }
}
