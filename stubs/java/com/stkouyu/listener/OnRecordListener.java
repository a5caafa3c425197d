package com.stkouyu.listener;

/**
 * Stand-in for the SkEgn oral-evaluation SDK's record listener (written from this app's
 * implementations). Called on the engine thread; onRecordEnd carries the result JSON.
 */
public interface OnRecordListener {
    void onRecordStart();

    void onRecording(int vadStatus, int soundIntensity);

    void onRecordEnd(String result);
}
