package com.stkouyu.listener;

/**
 * Stand-in for the SkEgn oral-evaluation SDK's second record listener form (written from this
 * app's implementation). Called on the engine thread; onScore carries the result JSON.
 */
public interface OnRecorderListener {
    void onStart();

    void onPause();

    void onRecording(int vadStatus, int soundIntensity);

    void onRecordEnd();

    void onScore(String result);

    void onStartRecordFail(String msg);

    void onTick(long elapsedMs, double progress);
}
