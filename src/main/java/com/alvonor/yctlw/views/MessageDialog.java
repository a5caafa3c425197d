/*
 * Builds a general-purpose confirm dialog whose text, button labels, visibility, position and
 * width are set by constructor and setters and applied when onCreate first runs. Most setters only
 * store a field that onCreate or initView reads, so they take effect only if called before the
 * first show; a few also update the live view once it exists. onClick sends a button click to
 * either the rank listener or the sure listener. The canDismiss flag then decides whether the
 * dialog closes. Two untyped payload slots let a caller carry data through to its listeners.
 */
package com.alvonor.yctlw.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;

public class MessageDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private Button cancel, sure, otherBt;

    private OnSureClickListener onSureClickListener;

    private OnRankClickListener onRankClickListener;

    private TextView content;

    private String message, trueName, cancleName, titleName, tipString;

    /**
     * The dialog width is display width * width1 / width2. The two-argument constructor keeps 1/2,
     * so 1080 px gives 540; the other constructors set 4/5, giving 864.
     */
    private int width1 = 1, width2 = 2;

    /**
     * This value is handed unchanged to onCancelClick, so one listener can tell which case was
     * cancelled.
     */
    private int type;

    private TextView rankTv, rootSoundTv, titleTv;

    private Object object;

    /**
     * onCreate passes this flag to both setCanceledOnTouchOutside and setCancelable, so it governs
     * outside touches and the back key together. Change it with setTouchOutside before the first
     * show.
     */
    private boolean isCanceledOnTouchOutside = true;

    /**
     * Decides whether the no-tip checkbox is made visible. When false, the checkbox keeps its
     * layout visibility.
     */
    private boolean show;

    private int cancelVisibility = View.VISIBLE, submitVisibility = View.VISIBLE;

    private OnCheckBoxListener onCheckBoxListener;

    private boolean showRank;

    private int gravity = Gravity.CENTER;

    /**
     * When false, cancel, sure and rank clicks still notify the listeners but leave the dialog
     * open.
     */
    private boolean canDismiss = true;

    private Object[] objects;

    /**
     * -1 means the message text keeps the layout's gravity.
     */
    private int textGravity = -1;

    private OnOtherListener onOtherListener;

    private String otherMessage;

    private ImageView messageCodeIv;

    private boolean showOtherBt;

    /**
     * Title-and-button form with no message. It uses the 4/5 width and the given window gravity,
     * which also decides the vertical offset in onCreate.
     */
    public MessageDialog(Context context, String titleName, String trueName, int gravity) {
        super(context);
        this.context = context;
        this.titleName = titleName;
        this.trueName = trueName;
        width1 = 4;
        width2 = 5;
        this.gravity = gravity;
    }

    public MessageDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
    }

    public MessageDialog(Context context, String message, int type) {
        super(context);
        this.context = context;
        this.message = message;
        this.type = type;
        width1 = 4;
        width2 = 5;
    }

    public MessageDialog(Context context, String message, String titleName, String cancleName, String trueName) {
        super(context);
        this.context = context;
        this.message = message;
        this.titleName = titleName;
        this.cancleName = cancleName;
        this.trueName = trueName;
        width1 = 4;
        width2 = 5;
    }

    public MessageDialog(Context context, String message, String titleName, String cancleName, String trueName, int type) {
        super(context);
        this.context = context;
        this.message = message;
        this.titleName = titleName;
        this.cancleName = cancleName;
        this.trueName = trueName;
        width1 = 4;
        width2 = 5;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(gravity);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_dialog);
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth() * width1 / width2;
        // For top or bottom gravity, lp.y moves the window 150 px away from that edge. Centred or
        // other gravities leave y untouched.
        if (gravity == Gravity.BOTTOM || gravity == Gravity.TOP) {
            lp.y = 150;
        }
        window.setAttributes(lp);
        setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        setCancelable(isCanceledOnTouchOutside);
        initView();
        // The stored message is set as plain text here, whereas initData after creation renders it
        // through Utils.getSpanned.
        content.setText(message);
    }

    public void setTouchOutside(boolean flag) {
        isCanceledOnTouchOutside = flag;
    }

    public void setCancelVisibility(int cancelVisibility) {
        this.cancelVisibility = cancelVisibility;
        if (cancel != null) {
            cancel.setVisibility(cancelVisibility);
        }
    }

    public void setSubmitVisibility(int submitVisibility) {
        this.submitVisibility = submitVisibility;
    }

    private void initView() {
        cancel = findViewById(R.id.message_cancel);
        content = findViewById(R.id.message_content);
        messageCodeIv = findViewById(R.id.message_code_iv);
        sure = findViewById(R.id.message_sure);
        rankTv = findViewById(R.id.message_rank);
        rootSoundTv = findViewById(R.id.message_root_sound_tv);
        otherBt = findViewById(R.id.message_other);
        titleTv = findViewById(R.id.message_title);
        CheckBox checkBox = findViewById(R.id.message_no_tip);

        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
        otherBt.setOnClickListener(this);

        if (!TextUtils.isEmpty(titleName)) {
            titleTv.setText(titleName);
        }
        if (!TextUtils.isEmpty(cancleName)) {
            cancel.setText(cancleName);
        }
        if (!TextUtils.isEmpty(trueName)) {
            sure.setText(trueName);
        }
        if (show) {
            checkBox.setVisibility(View.VISIBLE);
        }

        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            if (onCheckBoxListener != null) {
                onCheckBoxListener.onCheckBox(b);
            }
        });

        // INVISIBLE rather than GONE keeps the rank line's space in the layout while it is hidden.
        if (showRank){
            rankTv.setVisibility(View.VISIBLE);
        } else {
            rankTv.setVisibility(View.INVISIBLE);
        }

        // The tip text gets ">>" appended, so "More" shows as "More>>".
        if (!TextUtils.isEmpty(tipString)){
            rankTv.setText(tipString + ">>");
        }

        if (textGravity != -1) {
            content.setGravity(textGravity);
        }

        // Visibility values stored before creation are applied now. setCancelVisibility also
        // updates the button directly once it exists, but setSubmitVisibility does not.
        cancel.setVisibility(cancelVisibility);
        sure.setVisibility(submitVisibility);
        rankTv.setOnClickListener(this);

        if (showOtherBt) {
            otherBt.setVisibility(View.VISIBLE);
        }

        // The other button's text is set even when the button stays hidden.
        otherBt.setText(otherMessage);
    }

    /**
     * onClick checks this listener before OnSureClickListener and calls only one of the two, so
     * setting this one silences the other for cancel and sure.
     */
    public interface OnRankClickListener {
        void onRankClick();

        void onSureClick();

        void onCancelClick(int type);
    }

    public interface OnSureClickListener {
        void onSureClick();

        void onCancelClick(int type);
    }

    public interface OnOtherListener{

        void onOtherClick();
    }

    public interface OnCheckBoxListener {
        void onCheckBox(boolean isCheck);
    }

    @Override
    public void onClick(View view) {
        // The rank listener takes priority over the sure listener. With neither set, the click
        // only dismisses, and only if canDismiss allows it.
        if (view == cancel) {
            if (onRankClickListener != null) {
                onRankClickListener.onCancelClick(type);
            } else if (onSureClickListener != null) {
                onSureClickListener.onCancelClick(type);
            }
            if (canDismiss) {
                dismiss();
            }
        } else if (view == sure) {
            if (onRankClickListener != null) {
                onRankClickListener.onSureClick();
            } else if (onSureClickListener != null) {
                onSureClickListener.onSureClick();
            }
            if (canDismiss) {
                dismiss();
            }
        } else if (view == rankTv) {
            // The rank line notifies its listener only when showRank is set, but it dismisses
            // either way when canDismiss allows it.
            if (showRank) {
                if (onRankClickListener != null) {
                    onRankClickListener.onRankClick();
                }
            }
            if (canDismiss) {
                dismiss();
            }
        } else if (view == otherBt){
            // The other button never dismisses the dialog, whatever canDismiss says, and it
            // notifies only while showOtherBt is true.
            if (showOtherBt) {
                if (onOtherListener != null) {
                    onOtherListener.onOtherClick();
                }
            }
        }
    }

    public void setOnSureClickListener(OnSureClickListener onSureClickListener) {
        this.onSureClickListener = onSureClickListener;
    }

    public void setOnOtherListener(OnOtherListener onOtherListener) {
        this.onOtherListener = onOtherListener;
    }

    public void setOnRankClickListener(OnRankClickListener onRankClickListener) {
        this.onRankClickListener = onRankClickListener;
    }

    public void setOnCheckBoxListener(OnCheckBoxListener onCheckBoxListener) {
        this.onCheckBoxListener = onCheckBoxListener;
    }

    /**
     * Before creation this only stores the text, which onCreate then sets as plain text. After
     * creation it renders the text at once through Utils.getSpanned.
     */
    public void initData(String message) {
        this.message = message;
        if (content == null) {
            return;
        }
        content.setText(Utils.getSpanned(message));
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
        if (titleTv == null) {
            return;
        }
        titleTv.setText(titleName);
    }

    public void setCheckBox(boolean show) {
        this.show = show;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setShowRank(boolean show){
        this.showRank = show;
    }

    public void setCanDismiss(boolean canDismiss){
        this.canDismiss = canDismiss;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    /**
     * This only changes an already created button and stores nothing, so calling it before the
     * first show has no effect; pass trueName to the constructor instead.
     */
    public void setTrueName(String trueName) {
        if (sure != null) {
            sure.setText(trueName);
        }
    }

    public void setTrueName(SpannableString trueName) {
        if (sure != null) {
            sure.setText(trueName);
        }
    }

    /**
     * Like setTrueName, this does nothing until the dialog has been created and nothing is kept
     * for later.
     */
    public void setCancelName(String cancelName) {
        if (cancel != null) {
            cancel.setText(cancelName);
        }
    }

    /**
     * Like setObject, this is a caller-owned payload that the dialog only stores and returns, so
     * listeners can read it back.
     */
    public void setObjectList(Object... objects) {
        this.objects = objects;
    }

    public Object[] getObjects() {
        return objects;
    }

    public void setTipText(String tipString) {
        this.tipString = tipString;
    }

    public void setTextGravity(int gravity) {
        textGravity = gravity;
    }

    /**
     * Does nothing when the view is not created yet or when text is null.
     */
    public void setRootSoundTv(String text) {
        if (rootSoundTv != null && text != null) {
            rootSoundTv.setVisibility(View.VISIBLE);
            rootSoundTv.setText(Utils.getOriSpanned(text));
        }
    }

    /**
     * Takes effect at once if the dialog has been created; otherwise initView reads the flag. The
     * flag also decides whether a click on the other button reaches its listener.
     */
    public void setShowOtherBt(boolean showOtherBt) {
        this.showOtherBt = showOtherBt;
        if (otherBt != null) {
            if (showOtherBt) {
                otherBt.setVisibility(View.VISIBLE);
            } else {
                otherBt.setVisibility(View.GONE);
            }
        }
    }

    public void setOtherMessage(String otherMessage) {
        this.otherMessage = otherMessage;
    }

    /**
     * Replaces the message text with the bitmap by hiding the content view. Before creation this
     * does nothing.
     */
    public void setMessageCodeIv(Bitmap bitmap) {
        if (messageCodeIv != null) {
            messageCodeIv.setVisibility(View.VISIBLE);
            messageCodeIv.setImageBitmap(bitmap);
            content.setVisibility(View.GONE);
        }
    }
}
