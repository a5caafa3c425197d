/*
 * Keeps a submit count and submit data for each resId in two private SharedPreferences files, one
 * for ints and one for strings. Writes use apply, so they are saved asynchronously. Missing keys
 * read as 0 and "".
 */
package com.alvonor.yctlw.utils;

import android.content.Context;

public class QuestionConfig {
    public static int getQuesSubmitNum(Context context, String resId) {
        return context.getSharedPreferences("sp_question_config", Context.MODE_PRIVATE)
                .getInt(resId, 0);
    }

    public static void setQuesSubmitNum(Context context, int num, String resId) {
        context.getSharedPreferences("sp_question_config", Context.MODE_PRIVATE)
                .edit().putInt(resId, num).apply();
    }

    public static String getQuesSubmitData(Context context, String resId) {
        return context.getSharedPreferences("sp_question_config_data", Context.MODE_PRIVATE)
                .getString(resId, "");
    }

    public static void setQuesSubmitData(Context context, String data, String resId) {
        context.getSharedPreferences("sp_question_config_data", Context.MODE_PRIVATE)
                .edit().putString(resId, data).apply();
    }
}
