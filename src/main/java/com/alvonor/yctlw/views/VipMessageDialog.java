/*
 * Shows a centred confirmation dialog with a title, two message lines, and cancel and confirm
 * buttons whose labels the caller can override. Both buttons report to an optional
 * OnSureClickListener and then dismiss. Views exist only after onCreate, so setMessage must be
 * called after show. An arbitrary object array can be attached and read back later by the caller.
 */
package com.alvonor.yctlw.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alvonor.yctlw.R;

public class VipMessageDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private int width1;
    private int width2;
    private Button cancel, sure;
    private TextView vipMessageTv1,vipMessageTv2;
    private String message1;
    private String message2;
    private String titleName;
    private String cancelName;
    private String trueName;
    private Object[] objects;

    /**
     * A null or empty name keeps the text that the layout gives that view.
     */
    public VipMessageDialog(Context context,String titleName,String cancelName,String trueName) {
        super(context);
        this.context = context;
        this.titleName = titleName;
        this.cancelName = cancelName;
        this.trueName = trueName;
        // Together these make the dialog width four fifths of the display width.
        width1 = 4;
        width2 = 5;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        w.setGravity(Gravity.CENTER);
        w.setWindowAnimations(R.style.bottom_menu_animation);
        // 自定义Dialog布局
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before setContentView, because the platform rejects
        // feature requests once content has been added.
        setContentView(R.layout.vip_message_dialog);
        // 控制宽度
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams l = w.getAttributes();
        // For example, a 1080 pixel wide display gives an 864 pixel wide dialog.
        l.width = display.getWidth() * width1 / width2;
        w.setAttributes(l);

        setCanceledOnTouchOutside(true);
        // 设置窗口是否可以通过点击Back键取消
        setCancelable(true);
        initView();
    }

    private void initView() {
        cancel = (Button) findViewById(R.id.message_cancel);
        vipMessageTv1 = findViewById(R.id.message_vip_1);
        vipMessageTv2 = findViewById(R.id.message_vip_2);
        sure = (Button) findViewById(R.id.message_sure);
        TextView titleNameTv = findViewById(R.id.message_title);

        // 按钮点击事件
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);

        if (!TextUtils.isEmpty(titleName)) {
            titleNameTv.setText(titleName);
        }
        if (!TextUtils.isEmpty(cancelName)) {
            cancel.setText(cancelName);
        }
        if (!TextUtils.isEmpty(trueName)) {
            sure.setText(trueName);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener runs first, while the dialog is still showing, and dismiss follows whether
        // or not a listener is set.
        if (v == cancel){
            // 取消
            if (onSureClickListener != null) {
                onSureClickListener.onCancelClick();
            }
            dismiss();
        } else if (v == sure){
            // 确认
            if (onSureClickListener != null) {
                onSureClickListener.onSureClick();
            }
            dismiss();
        }
    }

    /**
     * Views are null before onCreate, so a call made before show does nothing.
     */
    public void setMessage(String message1,String message2) {
        if (vipMessageTv1 != null) {
            vipMessageTv1.setText(message1);
        }
        if (vipMessageTv2 != null) {
            vipMessageTv2.setText(message2);
        }
    }

    public interface OnSureClickListener{
        void onCancelClick();
        void onSureClick();
    }

    private OnSureClickListener onSureClickListener;
    public void setOnSureClickListener(OnSureClickListener onSureClickListener) {
        this.onSureClickListener = onSureClickListener;
    }

    public void setObjectList(Object... objects) {
        this.objects = objects;
    }

    public Object[] getObjects() {
        return objects;
    }
}
