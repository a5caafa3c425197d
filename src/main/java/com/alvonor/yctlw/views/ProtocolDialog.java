/*
 * Shows a centered agreement dialog whose title, button labels and body text come from the
 * constructor and are applied when the dialog is created. The body text gets a clickable span that
 * opens a help page in an in-app web screen. The two buttons report to a ProtocolListener set
 * through setListener, and each button dismisses the dialog only after its callback has run.
 */
package com.alvonor.yctlw.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.alvonor.yctlw.utils.StartIntentConfig;

public class ProtocolDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public Button cancelButton;
    public Button sureButton;
    public TextView rankView;
    public TextView contentView;
    public Button otherButton;
    public TextView rootSoundView;
    public TextView titleView;
    public ImageView codeImageView;

    public String content;
    public String title;
    public String sureText;
    public String cancelText;
    public int cancelAction = 1;
    public int sureAction = 2;
    public boolean checkedNoTip = true;
    public boolean noTipFlag;

    public int gravityX = 0;
    public int gravityY = 0;
    public int gravity = Gravity.CENTER;
    public boolean cancelOnTouchOutside = true;
    public int selectedOption;

    /**
     * Only stores the strings. The views don't exist until onCreate, so these values are read
     * there, and changing the fields after the dialog has been created does not change the shown
     * text.
     */
    public ProtocolDialog(Context context, String content, String title, String sureText, String cancelText) {
        super(context);
        this.context = context;
        this.content = content;
        this.title = title;
        this.sureText = sureText;
        this.cancelText = cancelText;

    }

    @Override
    public void onClick(View v) {
        // A button acts only when a listener is set: with none, a click neither reports nor
        // dismisses, so the dialog can then be closed only by back or an outside touch.
        if (v == cancelButton) {
            if (listener != null) {
                // selectedOption is passed as it stands; nothing in this class assigns it, so it
                // is 0 unless it is set from outside.
                listener.onAgree(selectedOption);
                dismiss();
            }
        } else if (v == sureButton) {
            if (listener != null) {
                listener.onDecline();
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
        // requestWindowFeature must come before setContentView, which would otherwise throw. The
        // window calls above it add no content, so this order stays valid.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_message_dialog);
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Width is four fifths of the display width in integer math, e.g. 1080 px gives 1080 * 4 /
        // 5 = 864 px.
        attributes.width = display.getWidth() * 4 / 5;
        window.setAttributes(attributes);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        initViews();
    }

    private void initViews() {
        cancelButton = findViewById(R.id.message_cancel);
        contentView = findViewById(R.id.message_content);
        codeImageView = findViewById(R.id.message_code_iv);
        sureButton = findViewById(R.id.message_sure);
        rankView = findViewById(R.id.message_rank);
        rootSoundView = findViewById(R.id.message_root_sound_tv);
        otherButton = findViewById(R.id.message_other);
        titleView = findViewById(R.id.message_title);
        CheckBox box = findViewById(R.id.message_no_tip);

        rankView.setVisibility(View.GONE);
        titleView.setText(title);
        sureButton.setText(sureText);
        cancelButton.setText(cancelText);

        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // content must hold at least 55 characters, or the setSpan call below throws
        // IndexOutOfBoundsException.
        spannableStringBuilder.append(content);
        // Characters 46..55 of the content open the help center page
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the web screen with the dialog's stored Context, titled with the
                // help_center string; the dialog itself is not dismissed.
                StartIntentConfig.startHtml5Activity(context,context.getResources().getString(R.string.help_center),"http://www.helpdesk.example/info/help");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the color is set and super is not called, so the linked text is drawn
                // without the default underline.
                ds.setColor(0xFF0AB3F0);
            }
        }, 46, 55, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps on the TextView to the span's onClick; without it the
        // span would be drawn but would not respond.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(spannableStringBuilder);

    }


    public ProtocolListener listener;
    public String extra;

    public void setExtraInfo(String extra) {
        this.extra = extra;
    }

    /**
     * Read at click time, so it can be set or replaced before or after show().
     */
    public void setListener(ProtocolListener listener) {
        this.listener = listener;

    }

    /**
     * Callback pair for the two buttons: onAgree receives the selectedOption value and onDecline
     * takes no arguments.
     */
    public interface ProtocolListener {
        void onDecline();
        void onAgree(int option);

    }

}
