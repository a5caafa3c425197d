/*
 * Shows a result dialog with title, message, rank and error texts and up to three buttons, sized
 * to four fifths of the screen width and closable by neither the back key nor an outside tap. Each
 * tap on a button or text becomes a numeric code passed to the CallBack; the dialog never
 * dismisses itself, so the callback owner decides what happens next. The setters change texts,
 * button colors and whether one alternate cancel button replaces the cancel and confirm pair. The
 * view fields they touch are filled by ButterKnife in onCreate, which is why each setter checks
 * for null first.
 */
package com.alvonor.yctlw.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvonor.yctlw.R;

public class QuestionFinishDialog extends Dialog {

    @BindView(R.id.message_title_tv)
    TextView messageTitleTv;
    @BindView(R.id.message_content_tv)
    TextView messageContentTv;
    @BindView(R.id.message_cancel_bt)
    Button messageCancelBt;
    @BindView(R.id.message_sure_bt)
    Button messageSureBt;
    @BindView(R.id.message_rank_tv)
    TextView messageRankTv;
    @BindView(R.id.message_error_tv)
    TextView messageErrorTv;
    @BindView(R.id.message_cancel_bt2)
    Button messageCancelBt2;

    private String trueName;
    private String cancelName;
    private Context context;
    private CallBack callBack;
    /**
     * Stays CENTER unless changed; onCreate applies it and moves the window down only for TOP or
     * BOTTOM.
     */
    private int gravity = Gravity.CENTER;
    private String lType;
    private boolean check;
    private int type;
    /**
     * The window width is width1/width2 of the display width.
     */
    private static final int width1 = 4;
    private static final int width2 = 5;

    public QuestionFinishDialog(Context context, CallBack callBack) {
        super(context);
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(gravity);
        dialogWindow.setWindowAnimations(R.style.bottom_menu_animation);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.question_finish_dialog);
        ButterKnife.bind(this);
        // Casts the context to Activity, so the dialog must be built from an Activity rather than
        // an application context.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Multiplication runs first, so a 1080-pixel display gives 1080*4/5 = 864 pixels; dividing
        // first would give 1080*(4/5) = 1080*0 = 0 in integer math.
        lp.width = display.getWidth() * width1/ width2; //设置宽度
        if (gravity == Gravity.BOTTOM || gravity == Gravity.TOP) {
            lp.y = 150; // 新位置Y坐标
        }
        dialogWindow.setAttributes(lp);
        // With both off, the dialog closes only when the callback code calls dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }

    @OnClick({R.id.message_cancel_bt, R.id.message_sure_bt, R.id.message_rank_tv, R.id.message_error_tv,R.id.message_cancel_bt2})
    public void onViewClicked(View view) {
        // Codes are 0 for either cancel button, 1 for confirm, 2 for the rank text and 3 for the
        // error text; with no callback a tap does nothing.
        switch (view.getId()) {
            case R.id.message_cancel_bt:
            case R.id.message_cancel_bt2:
                if (callBack!=null) {
                    callBack.onClick(0);
                }
                break;
            case R.id.message_sure_bt:
                if (callBack!=null) {
                    callBack.onClick(1);
                }
                break;
            case R.id.message_rank_tv:
                if (callBack!=null) {
                    callBack.onClick(2);
                }
                break;
            case R.id.message_error_tv:
                if (callBack!=null) {
                    callBack.onClick(3);
                }
                break;
        }

    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Both views exist only after onCreate binds them, so a call made before the dialog is first
     * shown has no effect.
     */
    public void setMessage(CharSequence cancelName, CharSequence trueName) {
        if (messageSureBt != null) {
            messageSureBt.setText(cancelName);
        }
        if (messageContentTv != null) {
            messageContentTv.setText(trueName);
        }
    }

    public interface CallBack{
        void onClick(int type);
    }

    /**
     * Stored only for the caller to read back through getType, getLType and isCheck.
     */
    public void setDate(String lType,int type,boolean check){
        this.check=check;
        this.type=type;
        this.lType=lType;
    }

    public int getType() {
        return type;
    }

    public String getLType() {
        return lType;
    }


    public boolean isCheck() {
        return check;
    }

    /**
     * Zero gives confirm the main color and cancel gray; any other value swaps them, so setBg(2.5)
     * colors cancel as the main button.
     */
    public void setBg(double num){
        if (messageSureBt!=null && messageCancelBt!=null) {
            if (num==0) {
                messageCancelBt.setBackground(ContextCompat.getDrawable(context,R.drawable.gray_shape));
                messageSureBt.setBackground(ContextCompat.getDrawable(context,R.drawable.main_color_shape));
            }else {
                messageCancelBt.setBackground(ContextCompat.getDrawable(context,R.drawable.main_color_shape));
                messageSureBt.setBackground(ContextCompat.getDrawable(context,R.drawable.gray_shape));
            }
        }
    }

    public void setErrorTvBg(int position){
        if (messageErrorTv==null){
            return;
        }
        // Position 2 gets the title bar color; every other value gets the list line color.
        if (position==2){
            messageErrorTv.setTextColor(ContextCompat.getColor(context,R.color.title_bar_bg_color));
        }else {
            messageErrorTv.setTextColor(ContextCompat.getColor(context,R.color.list_item_line));
        }

    }

    public void setErrorTv(String text){
        if (messageErrorTv==null){
            return;
        }
        messageErrorTv.setText(text);
    }


    /**
     * Swaps between the cancel and confirm pair and the single alternate button. Each branch is
     * guarded by the alternate button's current visibility, so repeating the same call changes
     * nothing. The hidden pair is made INVISIBLE rather than GONE, so it keeps its space in the
     * layout, and it is also made unclickable.
     */
    public void showCancelBt2(boolean show){
        if (messageCancelBt==null || messageSureBt==null ||messageCancelBt2==null){
            return;
        }
        if (show && messageCancelBt2.getVisibility()==View.GONE){
            messageCancelBt2.setVisibility(View.VISIBLE);
            messageCancelBt.setVisibility(View.INVISIBLE);
            messageSureBt.setVisibility(View.INVISIBLE);
            messageSureBt.setClickable(false);
            messageCancelBt.setClickable(false);

        }else if (!show &&messageCancelBt2.getVisibility()==View.VISIBLE){
            messageCancelBt2.setVisibility(View.GONE);
            messageCancelBt.setVisibility(View.VISIBLE);
            messageSureBt.setVisibility(View.VISIBLE);
            messageSureBt.setClickable(true);
            messageCancelBt.setClickable(true);
        }


    }

    public void setMessageCancelBt2(CharSequence cancelName2){
        if (messageCancelBt2==null){
            return;
        }
        messageCancelBt2.setText(cancelName2);
    }

    /**
     * Returns null while the views are not bound.
     */
    public String getCancelName2(){
        if (messageCancelBt2!=null){
            return messageCancelBt2.getText().toString();
        }else {
            return null;
        }
    }

}
