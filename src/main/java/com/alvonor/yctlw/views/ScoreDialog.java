/*
 * Shows a result dialog for a single integer score: the number, a background image and a message
 * chosen by score band. onCreate sizes the window to four fifths of the screen width and half its
 * height, finds the buttons and routes their clicks to onClick, then draws the score through
 * recordData. initData lets a caller replace the score and redraw on a dialog that has already
 * been created.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonor.yctlw.R;

public class ScoreDialog extends Dialog implements View.OnClickListener {
    private ImageView recordBg;
    private TextView recordScore, recordContent;
    private Button recordAgain, recordSave, recordExit, recordPlay, recordClose;
    private Context context;
    /**
     * This is the score shown. The constructor sets it and initData replaces it.
     */
    private int average;
    private OnButtonClickedListener onButtonClickedListener;

    public interface OnButtonClickedListener {
        void onButtonClick(int buttonId);
    }

    public void setOnButtonClickedListener(OnButtonClickedListener onButtonClickedListener) {
        this.onButtonClickedListener = onButtonClickedListener;
    }

    public ScoreDialog(Context context, int average) {
        super(context, R.style.Theme_MyDialog);
        this.context = context;
        this.average = average;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.bottom_menu_animation);
        // The no-title feature must be requested before setContentView, which is why this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.score_dialog);


        // The context must be an Activity for this cast. On a 1080 by 1920 display the dialog
        // becomes 864 by 960 pixels.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 4.0 / 5);    //宽度
        p.height = (int) (d.getHeight() * 1.0 / 2);
        getWindow().setAttributes(p);
        initView();
        recordData();
    }

    private void initView() {
        recordAgain = findViewById(R.id.record_again);
        recordSave = findViewById(R.id.record_save);
        recordPlay = findViewById(R.id.record_play);
        recordExit = findViewById(R.id.record_exit);
        recordClose = findViewById(R.id.record_close);
        recordScore = findViewById(R.id.record_score);
        recordContent = findViewById(R.id.record_content);
        recordBg = findViewById(R.id.record_bg);

        recordAgain.setOnClickListener(this);
        recordSave.setOnClickListener(this);
        recordPlay.setOnClickListener(this);
        recordExit.setOnClickListener(this);
        recordAgain.setOnClickListener(this);
        recordClose.setOnClickListener(this);
    }

    /**
     * This is only valid after onCreate, because recordData writes to views that initView looks up
     * there, and before that they are null.
     */
    public void initData(int average) {
        this.average = average;
        recordData();
    }

    private void recordData() {
        // Joining the int to an empty string turns it into text. Passing the int on its own would
        // be read as a resource id.
        recordScore.setText("" + average);
        // The bands are: below 60 shows unqualified, 60 to 79 shows qualified, and 80 and above
        // shows excellent. For example, 75 fails the first test and passes the second.
        if (average < 60) {
            recordBg.setBackground(ContextCompat.getDrawable(context, R.drawable.unqualified));
            recordContent.setText("分数不高，调整难度系数看看");
        } else if (average < 80) {
            recordBg.setBackground(ContextCompat.getDrawable(context, R.drawable.qualified));
            recordContent.setText("真厉害,获得良好成就！！");
        } else {
            recordBg.setBackground(ContextCompat.getDrawable(context, R.drawable.excellent));
            recordContent.setText("哇,太棒了,已经能够轻松驾驭高难度了！！！");
        }

    }

    /**
     * Listener receives 0 for again and 1 for play, so it must be set before those buttons are
     * tapped; close and exit just dismiss.
     */
    @Override
    public void onClick(View view) {
        // Each button is matched by reference against the fields that initView filled.
        if (view == recordAgain) {
            /** 再来一次 */
            onButtonClickedListener.onButtonClick(0);
        } else if (view == recordClose || view == recordExit) {
            dismiss();
        } else if (view == recordPlay) {
            onButtonClickedListener.onButtonClick(1);
        }
    }
}
