package com.iflytek.sunflower;

import android.content.Context;

/**
 * Stand-in for the iFlytek usage-statistics collector (proprietary, not served), written from
 * this app's calls. Nothing is collected or sent.
 */
public class FlowerCollector {
    public static void onEvent(Context context, String eventId) {
    }
}
