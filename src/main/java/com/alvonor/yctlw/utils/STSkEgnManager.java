package com.alvonor.yctlw.utils;

import android.content.Context;

import com.stkouyu.SkEgnManager;
import com.stkouyu.listener.OnRecorderListener;
import com.stkouyu.setting.EngineSetting;
import com.stkouyu.setting.RecordSetting;

/**
 * 类描述：SkEgn口语评测引擎的管理(录音由引擎完成，或由应用送入音频)
 * The engine itself is the SkEgn SDK's SkEgnManager, which every call goes to. Audio fed by the
 * app (skegn_feed) is not taken by that engine, so it is dropped.
 */
public class STSkEgnManager {
    private static STSkEgnManager mInstance;
    private final SkEgnManager engine;

    private STSkEgnManager(Context context) {
        engine = SkEgnManager.getInstance(context);
    }

    public static synchronized STSkEgnManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new STSkEgnManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public String getCurrentEngineType() {
        return engine.getCurrentEngineType();
    }

    public void initCloudEngine(String appKey, String secretKey, String userId, EngineSetting setting) {
        engine.initCloudEngine(appKey, secretKey, userId, setting);
    }

    public void startRecord(RecordSetting setting, OnRecorderListener listener) {
        engine.startRecord(setting, listener);
    }

    public void stopRecord() {
        engine.stopRecord();
    }

    public void pauseRecord() {
        engine.pauseRecord();
    }

    public void cancel() {
        engine.cancel();
    }

    public void recycle() {
        engine.recycle();
    }

    public void skegn_feed(byte[] data, int length) {
    }
}
