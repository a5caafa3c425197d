/*
 * Abstract countdown that reports the remaining time through onTick at fixed intervals and then
 * calls onFinish, driving itself with messages on a Handler. start sets the stop time from
 * elapsedRealtime and posts the first message, and the handler reschedules itself until time runs
 * out. cancel sets a flag and drops pending messages; start, cancel and the handler all
 * synchronize on the timer.
 */
package com.alvonor.yctlw.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时器，按间隔回调onTick，结束时回调onFinish
 */

public abstract class NewCountDownTimer {
    private static final int MSG = 1;

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mStopTimeInFuture;

    private boolean mCancelled = false;

    public NewCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final synchronized void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    public final synchronized NewCountDownTimer start() {
        mCancelled = false;
        // A zero or negative duration finishes at once on the caller's thread, with no tick.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the timer, so that
     * thread must have one.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            synchronized (NewCountDownTimer.this) {
                if (mCancelled) {
                    return;
                }

                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < mCountdownInterval) {
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // Subtracts the time spent in onTick; if onTick overran, whole intervals are
                    // added back. Example: interval 1000 and a 1300 ms onTick give -300, then 700.
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                    while (delay < 0) delay += mCountdownInterval;

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
