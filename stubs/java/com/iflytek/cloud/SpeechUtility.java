package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek MSC setup entry (proprietary, not served), written from this app's
 * calls: it takes the app id and reaches nothing.
 */
public class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) utility = new SpeechUtility();
        return utility;
    }
}
