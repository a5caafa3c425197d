/*
 * Shows a full-width upgrade prompt with a version label, notes text and a hidden progress area
 * that updateProgress reveals. Buttons report to an UpgradeListener. Cancel always dismisses,
 * while the confirm control dismisses only after setSureDismiss(true), letting the caller keep the
 * dialog up and feed download progress into it. Values given before show() are held in fields and
 * applied in onCreate, while the setters that write straight to views do nothing until then.
 */
package com.alvonor.yctlw.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.Group;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;

public class VersionUpgradeDialog extends Dialog implements View.OnClickListener {


    public TextView cancelView;
    public TextView upgradeContentView;
    public TextView sureView;
    public TextView versionView;
    public Group progressGroup;
    public TextView progressText;
    public SeekBar progressBar;
    /**
     * Defaults to false, so back and outside touches are ignored. It is read only in onCreate, so
     * setCancelableFlag must be called before the dialog is first shown.
     */
    public boolean cancelable = false;
    public boolean sureDismisses = false;

    public String content;
    public String versionName = "";

    /**
     * -1 keeps the layout's own gravity for the notes text; any other value is applied in
     * initViews.
     */
    public int contentGravity = -1;

    public VersionUpgradeDialog(Context context, String versionName, String content, UpgradeListener listener) {
        super(context);
        this.content = content;
        this.versionName = versionName;
        this.listener = listener;

    }

    /**
     * Like the other view setters here, this does nothing before onCreate has found the views, and
     * the value is not kept for later.
     */
    public void setCancelVisibility(int visibility) {
        if (cancelView != null) {
            cancelView.setVisibility(visibility);
        }
    }

    public void setCancelableFlag(boolean cancelable) {
        this.cancelable = cancelable;

    }

    public void setSureText(String text) {
        if (sureView != null) {
            sureView.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            if (listener != null) {
                listener.onCancelClick();
            }
            // Cancel dismisses whether or not a listener is set.
            dismiss();
        } else if (v == sureView) {
            if (listener != null) {
                // The dialog is passed so the listener can update its progress or dismiss it.
                listener.onSureClick(this);
            }
            if (sureDismisses) {
                dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_version_upgrade);
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = display.getWidth();
        window.setAttributes(attributes);
        setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);
        initViews();

    }

    /**
     * @param progress 百分比百分比
     */
    public void updateProgress(int progress) {
        // The views exist only after onCreate, so this must run after the dialog is shown. For
        // example, 42 shows "42%" and sets the bar to 42.
        progressGroup.setVisibility(View.VISIBLE);
        progressText.setText(progress + "%");
        progressBar.setProgress(progress);
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        cancelView = findViewById(R.id.tv_cancel);
        upgradeContentView = findViewById(R.id.tv_upgrade_content);
        sureView = findViewById(R.id.tv_sure);
        versionView = findViewById(R.id.tv_upgrade_version_name);
        progressGroup = findViewById(R.id.group_progress);
        progressBar = findViewById(R.id.seekbar_progress);
        progressText = findViewById(R.id.tv_progress);
        cancelView.setOnClickListener(this);
        sureView.setOnClickListener(this);


        // Empty or null values leave the layout's default text. Notes are set as plain text here,
        // whereas setContent on a created dialog passes them through Utils.getSpanned.
        if (!TextUtils.isEmpty(content)) {
            upgradeContentView.setText(content);
        }
        if (!TextUtils.isEmpty(versionName)) {
            versionView.setText(versionName);
        }

        if(contentGravity != -1){
            upgradeContentView.setGravity(contentGravity);
        }


    }

    public void setCancelText(String text) {
        if (cancelView != null) {
            cancelView.setText(text);
        }
    }


    public UpgradeListener listener;

    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }


    public interface UpgradeListener {
        void onSureClick(VersionUpgradeDialog dialog);
        void onCancelClick();
    }

    public void setContent(String content) {
        this.content = content;
        // Before onCreate only the field changes, and initViews applies it later; afterwards the
        // shown text is replaced at once.
        if(upgradeContentView == null){
            return;
        }
        upgradeContentView.setText(Utils.getSpanned(content));
    }

    public void setSureDismiss(boolean dismiss) {
        this.sureDismisses = dismiss;
    }

    public void setSureSpanText(SpannableString span) {
        if(sureView != null){
            sureView.setText(span);
        }
    }
}
