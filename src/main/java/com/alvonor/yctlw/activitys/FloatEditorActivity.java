/*
 * Shows a full-width editor window anchored to the bottom of the screen and returns the typed text
 * to the caller. The title and a previous answer come from the Intent. The box starts with the
 * previous answer, or with the title when there is none, and the cursor is placed at the end. The
 * confirm button calls onViewClicked, which returns the text as "userAnswer" with RESULT_OK; a
 * touch outside the window finishes it without setting a result.
 */
package com.alvonor.yctlw.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alvonor.yctlw.R;

public class FloatEditorActivity extends Activity {


    TextView titleTv;//标题
    EditText inputEd;//输入框
    private String title;
    private String userAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_editor);
        ButterKnife.bind(this);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM); // 把Activity放在底部
        setFinishOnTouchOutside(true); // 设置点击外部就结束该Activity

        title = getIntent().getStringExtra("title");
        userAnswer = getIntent().getStringExtra("userAnswer");

        titleTv.setText(title);
        // TextUtils.isEmpty treats both a null and an empty answer as missing, so in either case
        // the box falls back to the title text.
        if (TextUtils.isEmpty(userAnswer)) {
            inputEd.setText(title);
            inputEd.setSelection(title.length());
        } else {
            inputEd.setText(userAnswer);
            inputEd.setSelection(userAnswer.length());
        }

    }

    public void onViewClicked() {
        Intent result = new Intent();
        result.putExtra("userAnswer", inputEd.getText().toString());
        setResult(RESULT_OK, result);
        finish();

    }

    /**
     * Hides the soft keyboard whenever the window pauses, including when it closes after confirm
     * or after a touch outside.
     */
    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(inputEd.getWindowToken(), 0);
    }
}
