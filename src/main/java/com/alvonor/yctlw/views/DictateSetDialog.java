/*
 * A dialog pinned to the bottom of the screen at full screen width that edits two settings stored
 * through Utils: a boolean mode shown on a toggle and a speed value shown on a seek bar. Changing
 * either one writes it back through Utils, redraws the seek bar and dot in initDotView, and sends
 * a broadcast with action DICTATE_SET. The broadcast carries no extras, so the new values can only
 * be read back from Utils. initData uses views bound in onCreate, which Dialog runs on the first
 * show() or create(), so initData must come after that.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;

public class DictateSetDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
        View.OnClickListener{

    private Context context;
    private ToggleButton tb;
    private SeekBar seekBar;
    private ImageView dot1,close;
    /**
     * seekBarRect1 holds the progress drawable's bounds, captured in initDotView before the
     * drawable is replaced.
     */
    private Rect seekBarRect, seekBarRect1;
    private int playNum;
    private TextView dictateModel;
    /**
     * Mirrors the stored toggle state and selects the green, enabled look or the grey, disabled
     * look in initDotView.
     */
    private boolean isDifficultModel;
    public static final String DICTATE_SET = "com.yctlw.ycwy.views.DictateSetDialog.DICTATE_SET";

    public DictateSetDialog(Context context) {
        super(context, R.style.word_set_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.bottom_menu_animation); // 添加动画
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dictate_set_dialog);

        // The constructor's context must be an Activity, or this cast fails. The screen width read
        // here is used to stretch the dialog edge to edge.
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);

        WindowManager.LayoutParams p = this.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.x = 0; // 新位置X坐标
        p.y = 0; // 新位置Y坐标
        p.width = dm.widthPixels; // 宽度
        this.getWindow().setAttributes(p); // 设置生效
        this.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog

        initView();
        initListener();
    }

    public void initData(){
        isDifficultModel = Utils.getDictateDifficultModel(context);

        // initListener has already run in onCreate. So when the stored value differs from the
        // toggle's current state, this fires onCheckedChanged, which saves the same value again
        // and sends a broadcast.
        tb.setChecked(isDifficultModel);

        seekBar.setProgress(Utils.getDictateSpeed(context));
        initDotView();
    }

    private void initView() {
        tb = (ToggleButton) findViewById(R.id.dictate_model_toggle);
        seekBar = (SeekBar) findViewById(R.id.dictate_seek_bar);
        dot1 = (ImageView) findViewById(R.id.dictate_speak_num_dot1);
        close = (ImageView) findViewById(R.id.dictate_set_close);
        dictateModel = (TextView) findViewById(R.id.dictate_model);
    }

    private void initDotView(){
        // Seekbar圆点按钮初始化显示
        seekBarRect1 = seekBar.getProgressDrawable().getBounds();
        if (isDifficultModel){
            dictateModel.setText("顺序模式");
            seekBar.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_big));
            seekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_bg));
            seekBar.setEnabled(true);
            // dot1 is green only at progress 1; at other values it is grey.
            if (seekBar.getProgress() == 1){
                dot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
            }else{
                dot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
            }
        }else{
            dictateModel.setText("随机模式");
            dot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
            seekBar.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_big));
            seekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_gray_bg));
            // A disabled seek bar takes no touches, so onStopTrackingTouch, and with it the speed
            // write, only happens while the toggle is on.
            seekBar.setEnabled(false);
        }
        // Reapplies the bounds captured before the swap, so the new track drawable fills the same
        // rectangle as the old one.
        seekBar.getProgressDrawable().setBounds(seekBarRect1);
    }

    private void  initListener(){
        tb.setOnCheckedChangeListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        close.setOnClickListener(this);
    }

    /**
     * The value is saved before the broadcast goes out, so receivers that read Utils already see
     * the new mode.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Utils.setDictateDifficultModel(context, isChecked);
        sendWordSetBroadcast();
        isDifficultModel = isChecked;
        initDotView();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only the release is handled, because onProgressChanged is empty. The speed is saved once per
     * drag, not for each step in between.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Utils.setDictateSpeed(context, seekBar.getProgress());
        initDotView();
        sendWordSetBroadcast();
    }

    private void sendWordSetBroadcast() {
        Intent intent = new Intent();
        intent.setAction(DICTATE_SET);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == close){
            dismiss();
        }
    }
}
