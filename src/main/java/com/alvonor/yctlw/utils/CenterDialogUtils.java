/*
 * Shows a centered dialog built from a caller-supplied layout, sized to a fraction of the screen
 * width, and sends clicks on chosen views to one listener. Constructors only store settings;
 * onCreate inflates the layout, applies the size, cancel flags, title text and hints, wires the
 * click targets and collects the listed text fields in order. getText and setText then reach those
 * fields by their position in textItems, and onClick hands the dialog itself plus the clicked view
 * to the registered OnCenterItemClickListener.
 */
package com.alvonor.yctlw.utils;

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
import android.widget.EditText;
import android.widget.TextView;

import com.alvonor.yctlw.R;

import java.util.ArrayList;

public class CenterDialogUtils extends Dialog implements View.OnClickListener {

    private Context context;
    private OnCenterItemClickListener listener;
    private int layoutResID;
    private int[] listenedItems;
    private int[] textItems;
    private int titleNameRes;
    private String titleName;
    private String oldEdit;
    private String hide;
    private ArrayList<EditText> editTexts = new ArrayList<>();
    /**
     * Dialog width in fifths of the display width; the default of 4 gives four fifths and is kept
     * by the constructor that takes no width.
     */
    private int width = 4;
    private boolean cancelable = true;
    private boolean touch = true;

    public CenterDialogUtils(Context context, int layoutResID, int[] listenedItems, int width) {
        super(context, R.style.dialog_custom);
        this.context = context;
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
        this.width = width;
    }

    public CenterDialogUtils(Context context, int layoutResID, int[] listenedItems, int[] textItems, int width) {
        super(context, R.style.dialog_custom);
        this.context = context;
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
        this.textItems = textItems;
        this.width = width;
    }

    public CenterDialogUtils(Context context, int layoutResID, int[] listenedItems, int[] textItems, int width, int theme) {
        super(context, theme);
        this.context = context;
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
        this.textItems = textItems;
        this.width = width;
    }

    public CenterDialogUtils(Context context, int layoutResID, int[] listenedItems, int[] textItems, int width, int theme, int titleNameRes, String titleName) {
        super(context, theme);
        this.context = context;
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
        this.textItems = textItems;
        this.width = width;
        this.titleNameRes = titleNameRes;
        this.titleName = titleName;
    }

    public CenterDialogUtils(Context context, int layoutResID, int[] listenedItems, int[] textItems, int width, int theme, int titleNameRes, String titleName,String oldEdit) {
        super(context, theme);
        this.context = context;
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
        this.textItems = textItems;
        this.width = width;
        this.titleNameRes = titleNameRes;
        this.titleName = titleName;
        this.oldEdit=oldEdit;
    }

    /**
     * Unlike the other constructors this one takes no width, so width keeps its default of 4, and
     * hide supplies the hint text for the fields.
     */
    public CenterDialogUtils(Context context, int layoutResID, int[] listenedItems, int[] textItems,int theme, int titleNameRes, String titleName,String hide) {
        super(context, theme);
        this.context = context;
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
        this.textItems = textItems;
        this.titleNameRes = titleNameRes;
        this.titleName = titleName;
        this.hide=hide;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.bottom_menu_animation);
        setContentView(layoutResID);

        // The context must be an Activity or this cast throws. Integer math: a 1080 px display
        // with width 4 gives 1080 * 4 / 5 = 864 px.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth() * width / 5;
        getWindow().setAttributes(p);
        // cancelable and touch are read only here, so setMyCancelable takes effect only if called
        // before the dialog is first created.
        setCanceledOnTouchOutside(touch);
        setCancelable(cancelable);
        // titleNameRes is looked up only when a title is given, so it can be left as 0 otherwise.
        if (!TextUtils.isEmpty(titleName)){
            TextView titleNameV = (TextView) findViewById(titleNameRes);
            titleNameV.setText(titleName);
        }

        // listenedItems must be non-null, unlike textItems, and each id must exist in the layout;
        // all of them share this dialog as their click handler.
        for (int id : listenedItems) {
            findViewById(id).setOnClickListener(this);
        }
        if (textItems != null) {
            for (int id : textItems) {
                EditText editText = (EditText) findViewById(id);
                // Hint priority: the fixed ID title gets a friend ID or phone hint, else a
                // non-empty hide, else the title itself; with none of these the layout's own hint
                // stays.
                if("请输入ID".equalsIgnoreCase(titleName)){
                    editText.setHint("输入好友ID/手机号");
                }else if (!TextUtils.isEmpty(hide)) {
                    editText.setHint(hide);
                }else {
                    if (!TextUtils.isEmpty(titleName)) {
                        editText.setHint(titleName);
                    }
                }

                // The same oldEdit prefill goes into every text field.
                if (!TextUtils.isEmpty(oldEdit)){
                    editText.setText(oldEdit);
                }
                // editTexts keeps textItems order, and that position is the index getText and
                // setText use.
                editTexts.add(editText);
            }
        }
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The listener must be set before any click; passing the dialog lets the handler read the
        // fields or dismiss it.
        listener.OnCenterItemClick(this, v);
    }

    /**
     * Returns null when there are no fields, which is the case before onCreate runs or when
     * textItems was null.
     */
    public String getText(int index) {
        return editTexts.size() > 0 ? editTexts.get(index).getText().toString() : null;
    }

    public void setText(int index, String text) {
        // A null text clears the field; with no fields the call does nothing.
        if (editTexts.size() > 0) {
            editTexts.get(index).setText(text == null ? "" : text);
        }
    }

    /**
     * Only stores the flags; onCreate applies them.
     */
    public void setMyCancelable(boolean cancelable, boolean touch) {
        this.cancelable = cancelable;
        this.touch = touch;
    }

    public interface OnCenterItemClickListener {
        public void OnCenterItemClick(CenterDialogUtils dialog, View view);
    }
}
