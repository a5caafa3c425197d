package com.xs.utils;

import android.util.Log;

/**
 * Stand-in for the SingSound evaluation SDK's log helper (written from this app's calls); hands
 * on to android.util.Log.
 */
public class LogUtil {
    private static final String TAG = "SingEngine";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
