package com.xs.impl;

import org.json.JSONObject;

/**
 * Stand-in for the SingSound evaluation SDK's result listener (written from this app's
 * implementations). com.xs.SingEngine calls these on its own engine thread, not the UI thread.
 */
public interface ResultListener {
    void onBegin();

    void onResult(JSONObject result);

    void onEnd(int code, String msg);

    void onUpdateVolume(int volume);

    void onFrontVadTimeOut();

    void onBackVadTimeOut();

    void onRecordingBuffer(byte[] data, int size);

    void onRecordLengthOut();

    void onRecordStop();

    void onReady();

    void onPlayCompeleted();
}
