/*
 * Bottom-anchored, full-width settings dialog with two seek bars: one picks a sort difficulty
 * mode, the other how many times to play. initData reads the saved values through Utils into the
 * bars, then repaints the dot indicators and the explanation text. When the user releases either
 * bar, onStopTrackingTouch saves that bar's value, repaints and sends a SORT_SET broadcast. The
 * views only exist after onCreate, which Dialog runs during show(), so initData has to be called
 * after show(), not before it.
 */
package com.alvonor.yctlw.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;

public class SortSetDialog extends Dialog implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {
    /**
     * Must be an Activity, because onCreate casts it to reach the window manager for the screen
     * width.
     */
    private Context context;

    private ImageView sortModelDot1;
    private ImageView sortModelDot2;
    private ImageView sortModelDot3;
    private SeekBar sortModelSeekBar;

    private int sortModel;

    private ImageView dot1;
    private ImageView dot2;

    private SeekBar seekBar;
    private int playNum;

    private ImageView close;

    private TextView explain;

    /**
     * Explanation shown for the mode bar, indexed directly by that bar's progress, so the progress
     * has to stay within 0 to 3 to match these four entries.
     */
    private String [] explains = {"边听边选，so easy！",
            "允许重听更正错误，just so so!",
            "允许重听无提示，good luck!",
            "允许重听，重听清除上次所选单词，需一次全选对，oh my god!"};

    private Rect seekBarRect;

    /**
     * Broadcast action sent after each saved change; the intent carries no extras, so receivers
     * have to read the new values back from Utils.
     */
    public static final String SORT_SET = "com.yctlw.ycwy.views.SortSetDialog.SORT_SET";



    public SortSetDialog(Context context) {
        super(context, R.style.word_set_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_VERTICAL);
        dialogWindow.setWindowAnimations(R.style.bottom_menu_animation);
        // Window features cannot be requested once content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);



        setContentView(R.layout.sort_set_dialog);
        // Screen metrics supply the pixel width that stretches the dialog across the whole display
        // below.
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();
        DisplayMetrics dm =new DisplayMetrics();
        d.getMetrics(dm);

        //获得dialog的window窗口
        WindowManager.LayoutParams p = getWindow().getAttributes();
        //设置x,y, 初始的时候会显示在中心位置
        p.x = 0;
        p.y = 0;
        //宽度为屏幕宽度
        p.width = dm.widthPixels;

        //设置生效.
        getWindow().setAttributes(p);
        // Closing by an outside tap loses nothing, since each bar's value is already saved when
        // the bar is released.
        setCanceledOnTouchOutside(true);

        initView();
        initListener();

    }

    public void initData(){
        // setProgress only reaches onProgressChanged, which is empty, so loading values here
        // neither saves nor broadcasts them; that is why the indicators need the explicit repaint
        // below.
        sortModelSeekBar.setProgress(Utils.getSortDifficultModel(context));
        seekBar.setProgress(Utils.getPlaySortNum(context));
        initDotView();
    }

    private void initView() {
        sortModelDot1 =findViewById(R.id.sort_model_dot1);
        sortModelDot2=findViewById(R.id.sort_model_dot2);
        sortModelDot3=findViewById(R.id.sort_model_dot3);
        sortModelSeekBar=findViewById(R.id.sort_model_seek_bar);

        seekBar =findViewById(R.id.sort_num_seek_bar);
        dot1 =findViewById(R.id.sort_speak_num_dot1);
        dot2 =findViewById(R.id.sort_speak_num_dot2);
        close=findViewById(R.id.sort_set_close);
        explain=findViewById(R.id.explain);
    }

    /**
     * Paints from the bars' current progress rather than the stored values, so it always matches
     * what the user sees. Play count: 1 lights the first dot, 2 lights both, and any other value
     * leaves both gray. Mode: progress n lights the first n dots for n from 1 to 3, e.g. 2 gives
     * green, green, gray, and 0 leaves all three gray.
     */
    private void initDotView() {
        int playSortNum=seekBar.getProgress();
        int sortModel=sortModelSeekBar.getProgress();
        if (playSortNum==1) {
            dot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
            dot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
        }else if(playSortNum==2){
            dot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
            dot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
        }else {
            dot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
            dot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
        }
        if (sortModel==1){
            sortModelDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
            sortModelDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
            sortModelDot3.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
        }else if(sortModel==2){
            sortModelDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
            sortModelDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
            sortModelDot3.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
        }else if (sortModel==3){
            sortModelDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
            sortModelDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
            sortModelDot3.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
        }else {
            sortModelDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
            sortModelDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
            sortModelDot3.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
        }

        // Example: mode progress 2 shows the third entry of explains, and progress 0 the first.
        explain.setText(explains[sortModel]);

    }

    private void initListener() {
        sortModelSeekBar.setOnSeekBarChangeListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    /**
     * Values are saved only on release, so dragging does not write every intermediate step; the
     * identity comparison decides which setting the released bar owns.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar ==this.seekBar) {
            Utils.setPlaySortNum(context, seekBar.getProgress());
        }else if (seekBar==sortModelSeekBar){
            Utils.setSortDifficultModel(context,seekBar.getProgress());
        }
       // Repaint and broadcast run for both bars, after the save, so any receiver that reads Utils
       // sees the new value.
       initDotView();
        sendWordSetBroadcast();
    }
    private void  sendWordSetBroadcast(){
        Intent intent = new Intent();
        intent.setAction(SORT_SET);
        getContext().sendBroadcast(intent);
    }
    @Override
    public void onClick(View view) {
        // The close icon is the only view registered for clicks.
        if (view==close){
            dismiss();
        }
    }
}
