package com.alvonor.yctlw.utils;

/**
 * 类描述：日志工具(替代android.util.Log)
 */
public class Log {
    /**
     * Logcat cuts an entry at about 4000 characters; truncationE logs longer text in pieces.
     */
    private static final int MAX_LENGTH = 3000;

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void truncationE(String tag, String msg) {
        String text = String.valueOf(msg);
        for (int start = 0; start < text.length(); start += MAX_LENGTH) {
            android.util.Log.e(tag, text.substring(start, Math.min(text.length(), start + MAX_LENGTH)));
        }
        if (text.isEmpty()) {
            android.util.Log.e(tag, text);
        }
    }
}
