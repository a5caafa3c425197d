/*
 * Shows a full-width dialog with one text field and a confirm control, and passes the entered text
 * to a SaveListener before closing. Views are looked up in onCreate, and the listener set through
 * setListener is read only when the confirm control is tapped.
 */
package com.alvonor.yctlw.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.L;

public class SetBookDescriptionDialog extends Dialog {
    public EditText remarkEdit;
    public TextView sureView;
    public Context context;

    public SetBookDescriptionDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_set_book_description);
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Takes the full display width rather than a fraction of it.
        attributes.width = display.getWidth();
        window.setAttributes(attributes);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        initViews();
    }

    private void initViews() {
        remarkEdit = findViewById(R.id.et_remark_content);
        sureView = findViewById(R.id.tv_sure);
        sureView.setOnClickListener(v->{
            // With no listener the tap does nothing, not even the empty check, and the dialog
            // stays open.
            if(listener != null){
                // Empty input shows a toast and returns before onSave, so the dialog stays open
                // for another try. Text made only of spaces has a nonzero length and passes this
                // check.
                if(TextUtils.isEmpty(remarkEdit.getText())){
                    L.t(context,"备注不能为空");
                    return;
                }
                listener.onSave(remarkEdit.getText().toString());
                dismiss();
            }

        });
    }


    public SaveListener listener;

    public void setListener(SaveListener listener) {
        this.listener = listener;
    }

    public interface SaveListener {
        void onSave(String title);

    }
}
