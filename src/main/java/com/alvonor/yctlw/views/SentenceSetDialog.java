/*
 * Bottom-anchored, screen-wide dialog with two sentence settings: a difficult-mode toggle, and a
 * seek bar for the sentence play count with two dot images that mirror the count. Each user change
 * is written through Utils and then announced by a broadcast that carries only the SENTENCE_SET
 * action, so receivers must read the new values back from Utils. Views are bound in onCreate, so
 * initData, which loads the stored values into the widgets, works only after the dialog has been
 * shown.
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
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;

/**
 * 展示句子设置
 */
public class SentenceSetDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener{
    private ToggleButton tb;
    private boolean isDifficultModel;
    private Context context;
    private SeekBar seekBar;
    private ImageView dot1;
    private ImageView dot2;
    private int playNum;
    private Rect seekBarRect;
    private ImageView close;

    /**
     * Action string of the change broadcast; the intent carries no extras.
     */
    public static final String SENTENCE_SET = "com.yctlw.ycwy.views.SentenceSetDialog.SENTENCE_SET";

    public SentenceSetDialog(Context context) {
        super(context, R.style.word_set_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        // The no-title feature must be requested before setContentView, which is why it comes
        // first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sentence_set_dialog);

        // The context is cast to Activity to reach its window manager, so the dialog must be built
        // with an Activity; the window then spans the full display width in pixels.
        WindowManager wm = ((Activity) context).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.x = 0;
        wl.y = 0;
        wl.width = dm.widthPixels;
        getWindow().setAttributes(wl);
        setCanceledOnTouchOutside(true);
        initView();
        initListener();
    }

    /**
     * Call this after show(), because the view fields are null before onCreate. The checked
     * listener is already attached, so if setChecked changes the toggle's state it runs
     * onCheckedChanged, which stores the same value again and sends a broadcast. setProgress has
     * no such effect because onProgressChanged is empty.
     */
    public void initData(){
        isDifficultModel = Utils.getSentenceDifficultModel(context);
        tb.setChecked(isDifficultModel);
        seekBar.setProgress(Utils.getPlaySentenceNum(context));
        initDotView();
    }

    private void initView(){
        tb = (ToggleButton)findViewById(R.id.difficult_model_toggle);
        seekBar = (SeekBar)findViewById(R.id.sentence_seek_bar);
        dot1 = (ImageView)findViewById(R.id.sentence_speak_num_dot1);
        dot2 = (ImageView)findViewById(R.id.sentence_speak_num_dot2);
        close = (ImageView)findViewById(R.id.sentence_set_close);
    }

    /**
     * A play count of 1 colours only the first dot green and 2 colours both. Any other value greys
     * both dots.
     */
    private void initDotView(){
        int playNum = seekBar.getProgress();
        if(playNum == 1){
            dot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
            dot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
        }else if(playNum == 2){
            dot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
            dot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
        }else{
            dot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
            dot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
        }
    }

    private void initListener(){
        tb.setOnCheckedChangeListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The value is stored before the broadcast goes out, so receivers that read Utils see the
        // new mode.
        Utils.setSentenceDifficultModel(context, b);
        sendWordSetBroadcast();
        isDifficultModel = b;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saving first keeps the stored count, the dots and what receivers read in step; for
        // example, releasing the thumb at 2 saves 2, turns both dots green and then notifies.
        Utils.setPlaySentenceNum(context, seekBar.getProgress());
        initDotView();
        sendWordSetBroadcast();
    }

    private void sendWordSetBroadcast(){
        Intent intent = new Intent();
        intent.setAction(SENTENCE_SET);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        if(view == close){
            dismiss();
        }
    }
}
