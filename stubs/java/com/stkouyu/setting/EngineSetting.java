package com.stkouyu.setting;

import android.content.Context;

import com.stkouyu.listener.OnInitEngineListener;

/**
 * Stand-in for the SkEgn oral-evaluation SDK's engine settings (written from this app's calls):
 * one instance that carries the init listener to SkEgnManager.initCloudEngine.
 */
public class EngineSetting {
    private static EngineSetting instance;
    private OnInitEngineListener onInitEngineListener;

    public static synchronized EngineSetting getInstance(Context context) {
        if (instance == null) instance = new EngineSetting();
        return instance;
    }

    public void setOnInitEngineListener(OnInitEngineListener listener) {
        this.onInitEngineListener = listener;
    }

    public OnInitEngineListener getOnInitEngineListener() {
        return onInitEngineListener;
    }
}
