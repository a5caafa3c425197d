/*
 * Stores and reads single strings in the app-wide private preferences file named by SP_NAME.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvonor.yctlw.MusicApplication;

/**
 * 类描述：简单的字符串存取(应用级preferences)
 */
public class PrefSave {
    private static final String SP_NAME = "pref_save";

    private static SharedPreferences preferences() {
        return MusicApplication.the().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(String key, String value) {
        // apply writes to disk in the background, but the new value can be read at once.
        preferences().edit().putString(key, value).apply();
    }

    /**
     * @return the saved value, or null when none
     */
    public static String getString(String key) {
        return preferences().getString(key, null);
    }
}
