/*
 * Builds its own content in code: a padded vertical layout holding a text field and a confirm
 * button. Pressing the button passes non-empty input to the Callback as an IMGText in red, then
 * dismisses the dialog whether or not anything was typed. show() empties the field each time, so a
 * reopened dialog never shows the last sticker's words.
 */
package com.alvonor.yctlw.views.imageedit.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alvonor.yctlw.views.imageedit.core.IMGText;

/**
 * Asks for the words of a text sticker; "确定" hands them to the Callback in red, the editor's
 * first pen colour.
 */
public class IMGTextEditDialog extends Dialog {

    private final Callback callback;

    private EditText editText;

    public IMGTextEditDialog(Context context, Callback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels; on a density-2 screen the padding is 32 px.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        editText = new EditText(getContext());
        editText.setHint("请输入文字");
        layout.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button sure = new Button(getContext());
        sure.setText("确定");
        sure.setOnClickListener(v -> {
            String text = editText.getText().toString();
            // Empty input and a missing callback are both passed over silently, but the dialog
            // still closes.
            if (!TextUtils.isEmpty(text) && callback != null) {
                callback.onText(new IMGText(text, Color.RED));
            }
            dismiss();
        });
        layout.addView(sure, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    @Override
    public void show() {
        // The first show() runs onCreate, which creates editText, so the field exists before it is
        // cleared.
        super.show();
        if (editText != null) {
            // Runs after super.show(), so it also clears text left from the previous opening.
            editText.setText("");
        }
    }

    public interface Callback {
        void onText(IMGText text);
    }
}
