/*
 * Shows a centred, titleless dialog with a confirm button and a toggle that switches one
 * question's stored mode between 1 and 2 through SharedPreferencesUtil. The value is keyed by uId
 * plus "record", pId and qId. onCreate sizes the window to four fifths of the screen width, then
 * initView loads the stored value into the toggle before attaching the listener that writes
 * changes back.
 */
package com.alvonor.yctlw.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ToggleButton;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;

public class ReviewHelperDialog extends Dialog {
    private Context context;
    private String uId, pId, qId;

    public ReviewHelperDialog(Context context, String uId, String pId, String qId) {
        super(context);
        this.context = context;
        this.uId = uId;
        this.pId = pId;
        this.qId = qId;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.bottom_menu_animation);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.review_helper_dialog);
        // The context must be an Activity or this cast fails. A 1080-pixel-wide display gives a
        // dialog 864 pixels wide.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 4.0 / 5);    //宽度
        dialogWindow.setAttributes(p);
        this.setCanceledOnTouchOutside(true);
        // This is set after the outside-touch flag, so it leaves the dialog uncancellable and the
        // confirm button is what closes it.
        this.setCancelable(false);
        initView();
    }

    private void initView() {
        Button sureBtn = findViewById(R.id.review_helper_sure);
        ToggleButton selectBtn = findViewById(R.id.review_helper_toggle);
        sureBtn.setOnClickListener(view -> {
            dismiss();
        });
        int value = SharedPreferencesUtil.getQuestionModel(context, uId+ "record", pId, qId);
        // Only a stored 2 checks the toggle, and any other value shows it unchecked. The state is
        // set before the listener is attached, so this first setChecked writes nothing back.
        if (value == 2) {
            selectBtn.setChecked(true);
        } else {
            selectBtn.setChecked(false);
        }
        selectBtn.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                SharedPreferencesUtil.setQuestionModel(context, uId + "record", pId, qId, 2);
            } else {
                SharedPreferencesUtil.setQuestionModel(context, uId + "record", pId, qId, 1);
            }
        });
    }
}
