package com.alvonor.yctlw.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.dao.UserEntity;

/**
 * 类描述：当前登录用户
 * The id of the logged-in user is kept in preferences; the user rows are in the UserEntity table.
 */
public class UserUtil {
    private static final String SP_NAME = "current_user";
    private static final String KEY_UID = "uid";

    /**
     * Saves uid as the current user; null logs out.
     */
    public static void saveCurrentUser(Context context, String uid) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY_UID, uid).apply();
    }

    /**
     * @return the current user's id, or null when no one is logged in
     */
    public static String getCurrentUserId(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_UID, null);
    }

    /**
     * The phone number saved for a login entry: the mobile of the cached user with that uid,
     * else the entry itself (an entry that is already a phone number).
     */
    public static String getPhone(String item) {
        MusicApplication app = MusicApplication.the();
        if (app != null && app.getDaoSession() != null && !TextUtils.isEmpty(item)) {
            UserEntity user = app.getDaoSession().getUserEntityDao().load(item);
            if (user != null && !TextUtils.isEmpty(user.getMobile())) {
                return user.getMobile();
            }
        }
        return item;
    }
}
