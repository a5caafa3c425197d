/*
 * Hides the soft keyboard through InputMethodManager, either for an activity's focused view or for
 * a given EditText.
 */
package com.alvonor.yctlw.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 类描述：软键盘
 */
public class SystemUtil {

    /**
     * Hides the soft keyboard of the activity's focused view, if any.
     */
    public static void hideInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Without a focused view, the decor view still supplies the window token, so the call
            // goes ahead.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null; the method then does nothing.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void closeKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the EditText's own window token, so it works whether or not that field holds
            // focus.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
