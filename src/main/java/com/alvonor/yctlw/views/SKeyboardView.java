package com.alvonor.yctlw.views;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The letter keyboard of the sentence screens; a plain KeyboardView.
 */
public class SKeyboardView extends KeyboardView {

    public SKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
