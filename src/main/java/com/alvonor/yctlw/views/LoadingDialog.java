/*
 * Builds a loading dialog entirely in code: the Builder collects the message and the two cancel
 * flags, and create assembles a rounded dark panel holding a spinner and a text view, then applies
 * the flags. The text view is handed to the dialog so setMessageText can change it later, hiding
 * it when the message is empty. A dialog made with the constructor alone has no text view, and
 * setMessageText then does nothing.
 */
package com.alvonor.yctlw.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner over a short message. The screens build it once with the Builder,
 * show it while a request runs and dismiss it when the answer arrives.
 */
public class LoadingDialog extends Dialog {

    /**
     * Stays null unless Builder.create sets it.
     */
    private TextView messageTv;

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Changes the message of a dialog that already exists, for example to "上传中..." before an
     * upload.
     */
    public void setMessageText(String message) {
        if (messageTv == null) {
            return;
        }
        messageTv.setText(message);
        // A null or empty message collapses the text so the spinner sits alone in the panel.
        messageTv.setVisibility(TextUtils.isEmpty(message) ? TextView.GONE : TextView.VISIBLE);
    }

    /**
     * The message view, e.g. for a download to show its progress in.
     */
    public TextView getMessageTextView() {
        return messageTv;
    }

    public static class Builder {

        private Context context;

        private String message;

        /**
         * Defaults: the back key cancels, a touch outside does not.
         */
        private boolean isCancelable = true;

        private boolean isCancelOutside = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Whether the back key closes the dialog.
         */
        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        /**
         * Whether a touch outside the dialog closes it.
         */
        public Builder setCancelOutside(boolean isCancelOutside) {
            this.isCancelOutside = isCancelOutside;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            // Must come before setContentView; the platform refuses window features once content
            // is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            float density = context.getResources().getDisplayMetrics().density;
            // 16 dp in pixels, e.g. 32 px at density 2; the message's top gap is half of it.
            int padding = (int) (16 * density);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(padding, padding, padding, padding);
            layout.setMinimumWidth((int) (120 * density));
            GradientDrawable background = new GradientDrawable();
            // Semi-transparent black, drawn with rounded corners of 8 dp.
            background.setColor(Color.parseColor("#CC000000"));
            background.setCornerRadius(8 * density);
            layout.setBackground(background);

            ProgressBar progressBar = new ProgressBar(context);
            layout.addView(progressBar, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView messageTv = new TextView(context);
            messageTv.setTextColor(Color.WHITE);
            messageTv.setTextSize(14);
            messageTv.setPadding(0, padding / 2, 0, 0);
            layout.addView(messageTv, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(layout);
            if (dialog.getWindow() != null) {
                // Clears the default dialog window background so only the rounded panel shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Must be set before setMessageText, which returns early while the view is null.
            dialog.messageTv = messageTv;
            dialog.setMessageText(message);
            // Dialog's own setCancelable and setCanceledOnTouchOutside, fed from the Builder's
            // flags.
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(isCancelOutside);
            return dialog;
        }
    }
}
