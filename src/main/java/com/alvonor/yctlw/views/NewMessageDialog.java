/*
 * A centered dialog that shows a message and turns taps on six views into integer codes 0 to 5
 * passed to CallBack. ButterKnife binds the two TextView fields and the click handlers in onCreate
 * through NewMessageDialog_ViewBinding. showType 0 sets a different color on the error text and
 * makes its tap show a toast instead of reporting code 4.
 */
package com.alvonor.yctlw.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.L;

public class NewMessageDialog extends Dialog {

    private CallBack callBack;

    private Context context;

    private String message;

    private int showType;

    TextView messageContentTv;

    TextView messageErrorTv;


    public NewMessageDialog(Context context,String message,int type, CallBack callBack) {
        super(context);
        this.context = context;
        this.message = message;
        this.showType = type;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new_message);
        // Runs after setContentView so that the bound ids exist in the window.
        ButterKnife.bind(this);
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: a 1080 px wide display gives a dialog 864 px wide.
        params.width = display.getWidth()*4/5;
        window.setAttributes(params);

        // Back presses and outside touches are ignored, so the dialog is left only through its
        // buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        messageContentTv.setText(message);
        if (showType == 0) {
            messageErrorTv.setTextColor(ContextCompat.getColor(context,R.color.list_item_line));
        }else{
            messageErrorTv.setTextColor(ContextCompat.getColor(context,R.color.title_bar_bg_color));
        }

    }


    /**
     * The codes are back 0, org 1, next 2, rank 3, error 4 and redo 5; callBack is used without a
     * null check.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.message_back_bt:
                callBack.onClick(0);
                break;
            case R.id.message_org_bt:
                callBack.onClick(1);
                break;
            case R.id.message_next_bt:
                callBack.onClick(2);
                break;
            case R.id.message_rank_tv:
                callBack.onClick(3);
                break;
            case R.id.message_error_tv:
                if (showType == 0) {
                    L.t(context, "没有错题可以修改");
                }else{
                    callBack.onClick(4);
                }
                break;
            case R.id.message_redo_tv:
                callBack.onClick(5);
                break;
        }
    }

    /**
     * Before onCreate the text is stored and applied there; after it, the view is updated
     * directly.
     */
    public void setMessage(String s){
        if (messageContentTv != null) {
            messageContentTv.setText(s);
        }else{
            message = s;
        }
    }

    /**
     * The error text color is set only in onCreate, but the click branch reads showType on every
     * tap.
     */
    public void setShowType(int i){
        showType = i;
    }

    public interface CallBack{
        void onClick(int i);
    }

}
