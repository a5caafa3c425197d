/*
 * Centered dialog that asks for two values, a section's two ends, and reports them through
 * OnSectionListener. onCreate sets up the window, and initView wires both buttons to onClick,
 * which validates the input, notifies the listener and dismisses. The listener must be set with
 * setOnSectionListener before a button is pressed, or nothing is reported.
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
import android.widget.EditText;
import android.widget.Toast;

import com.alvonor.yctlw.R;

public class NewRecordSectionDialog extends Dialog implements View.OnClickListener {

    /**
     * Must be an Activity, because onCreate casts it to read the display size.
     */
    private Context context;
    private OnSectionListener onSectionListener;
    private Button cancle, sure;
    private EditText ed1, ed2;

    public NewRecordSectionDialog(Context context) {
        super(context, R.style.word_set_dialog);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        //无title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_record_section_dialog);

        //获得屏幕size
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        //声明窗口大小
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Four fifths of the display width: 1080 pixels gives 864.
        layoutParams.width = display.getWidth() * 4 / 5;
        getWindow().setAttributes(layoutParams);

        // Only the two buttons close it.
        setCanceledOnTouchOutside(false);

        initView();

    }

    private void initView() {
        cancle = (Button) findViewById(R.id.new_record_dialog_cancle);
        sure = (Button) findViewById(R.id.new_record_dialog_sure);
        ed1 = (EditText) findViewById(R.id.new_record_dialog_ed_1);
        ed2 = (EditText) findViewById(R.id.new_record_dialog_ed_2);

        cancle.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == sure) {
            // The empty check runs only when a listener is set; without one, pressing the button
            // just clears the fields and closes the dialog.
            if (onSectionListener != null) {
                String s1 = ed1.getText().toString();
                String s2 = ed2.getText().toString();
                // Both fields are required; if either is empty, a toast appears and the dialog
                // stays open with its input kept.
                if (TextUtils.isEmpty(s1)|| TextUtils.isEmpty(s2)){
                    Toast.makeText(context,"区间不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                onSectionListener.onSure(s1,s2);
            }
            // Clearing here makes a reused dialog reopen with empty fields; cancel does not clear
            // them.
            ed1.setText("");
            ed2.setText("");
            dismiss();
        } else if (v==cancle){
            if (onSectionListener!=null){
                onSectionListener.onCancle();
            }
            dismiss();
        }
    }

    public  void setOnSectionListener(OnSectionListener onSectionListener){
        this.onSectionListener=onSectionListener;
    }

    public interface OnSectionListener{
        void onCancle();
        void onSure(String s1,String s2);
    }

}
