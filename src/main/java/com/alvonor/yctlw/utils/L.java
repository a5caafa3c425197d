package com.alvonor.yctlw.utils;

import android.content.Context;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Static helpers for short toasts and logcat output.
 */
public class L {
    /**
     * 显示Toast
     *
     * @param context 上下文对象
     * @param message 要显示的消息
     */
    public static void t(Context context, String message) {
        // A null context skips the toast instead of throwing.
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    /**
     * 显示log
     *
     * @param message 要显示的消息
     */
    public static void e(String message) {
        // Every message logged here shares the fixed tag "log".
        Log.e("log", message);
    }
    /**
     * 显示log
     *
     * @param message 要显示的消息
     */
    public static void d(String message) {
        // Every message logged here shares the fixed tag "Debug".
        Log.d("Debug", message);
    }
    /**
     * 显示log
     *
     * @param message 要显示的消息
     */
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * 在指定位置显示Toast
     *
     * @param context 上下文对象
     * @param message 要显示的消息
     * @param gravity 显示位置
     */
    public static void t(Context context, String message, int gravity) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * Overload for styled text. The x offset stays 0, as in the other toast helpers.
     */
    public static void t(Context context, Spanned message, int gravity) {
        if(context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * 在指定位置显示Toast
     *
     * @param context 上下文对象
     * @param message 要显示的消息
     * @param gravity 显示位置
     */
    public static void t(Context context, String message, int gravity, int yOffset) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Only the vertical offset can be set; the horizontal offset is always 0.
        toast.setGravity(gravity, 0, yOffset);
        toast.show();
    }
}
