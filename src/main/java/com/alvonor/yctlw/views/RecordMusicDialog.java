/*
 * A centered dialog that shows a recording score. The score is the integer average of a list of
 * values, and it selects one of three background images and messages: below 60, 60 to 79, or 80
 * and above. Every button goes to a single OnButtonClickedListener, which receives the clicked
 * view so the caller can tell the buttons apart by id. initData replaces the scores and recomputes
 * the display.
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

import java.util.ArrayList;

/**
 *录音评分Dialog
 */

public class RecordMusicDialog extends Dialog implements View.OnClickListener {
    private Button recordAgain, recordSave, recordPlay, recordExit, recordClose;
    private ArrayList<Integer> score;

    private TextView recordScore;
    private TextView recordContent;
    private ImageView recordBg;
    private Context context;
    private OnButtonClickedListener onButtonClickedListener;
    private int average;

    /**
     * context must be an Activity, because onCreate casts it to read the display size.
     */
    public RecordMusicDialog(Context context, ArrayList<Integer> score) {
        super(context, R.style.Theme_MyDialog);
        this.context = context;
        this.score = score;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //配置窗口
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.record_music_dialog);
        //尺寸 宽4/5 高6/7
        Display display = ((Activity) this.context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // For example, a 1080 x 1920 display gives a dialog of 1080 * 4 / 5 = 864 by 1920 * 6 / 7
        // = 1645 pixels after integer truncation.
        layoutParams.width = display.getWidth() * 4 / 5;
        layoutParams.height = display.getHeight() * 6 / 7;
        getWindow().setAttributes(layoutParams);
        initView();
        recordData();
    }

    private void initView(){
        recordAgain = (Button) findViewById(R.id.record_again);
        recordSave = (Button) findViewById(R.id.record_save);
        recordPlay = (Button) findViewById(R.id.record_play);
        recordExit = (Button) findViewById(R.id.record_exit);
        recordClose = (Button) findViewById(R.id.record_close);
        recordScore = (TextView) findViewById(R.id.record_score);
        recordContent = (TextView) findViewById(R.id.record_content);
        recordBg = (ImageView) findViewById(R.id.record_bg);
        recordAgain.setOnClickListener(this);
        recordSave.setOnClickListener(this);
        recordPlay.setOnClickListener(this);
        recordExit.setOnClickListener(this);
        recordAgain.setOnClickListener(this);
        recordClose.setOnClickListener(this);
    }

    /**
     * Call only after the dialog has been created, since recordData writes into views that
     * initView looks up during onCreate.
     */
    public void initData(ArrayList<Integer> integers) {
        score = integers;
        recordData();

    }

    //评分模块
    private void recordData(){
        // The sum and average use int arithmetic, so the average truncates: 70, 85 and 91 sum to
        // 246, average 82, and fall in the top band. score must hold at least one value, or the
        // division by its size throws ArithmeticException.
        int s = 0;
        for (Integer integer : score) {
            s +=integer;
        }
        average = s / score.size();
        recordScore.setText(average+"");
        // The bands are checked in ascending order, so 60 to 79 lands in the middle band and 80 or
        // more in the last.
        if (average < 60) {

            recordBg.setBackground(ContextCompat.getDrawable(context,R.drawable.unqualified));
            recordContent.setText("还差一点点就及格了,再试一次吧！");

        } else if (average < 80) {
            recordBg.setBackground(ContextCompat.getDrawable(context,R.drawable.qualified));
            recordContent.setText("真厉害,获得良好成就！！");

        } else {
            recordBg.setBackground(ContextCompat.getDrawable(context,R.drawable.excellent));
            recordContent.setText("哇,太棒了,发音太准了！！！");

        }
    }

    @Override
    public void onClick(View v) {
        // A listener must be set before the dialog is shown, because clicks go straight to it.
        onButtonClickedListener.onButtonClick(v);
    }

    public void setOnButtonClickedListener(OnButtonClickedListener onButtonClickedListener) {
        this.onButtonClickedListener = onButtonClickedListener;
    }


    /**
     * 回调
     */
    public interface OnButtonClickedListener {
        void onButtonClick(View view);
    }
}
