package com.stkouyu.listener;

/**
 * Stand-in for the SkEgn oral-evaluation SDK's engine-init listener (written from this app's
 * implementations). SkEgnManager calls it on the main thread, since the app loads its views here.
 */
public interface OnInitEngineListener {
    void onStartInitEngine();

    void onInitEngineSuccess();

    void onInitEngineFailed();
}
