/*
 * Bottom-anchored, full-width dialog with one three-step seek bar for the spot-read cloze speed.
 * The bar and the stored speed run in opposite directions: initData maps a stored speed s to
 * progress 2 minus s, and onStopTrackingTouch maps the released progress back the same way before
 * saving it through Utils. Each release also repaints the two dot indicators and sends a
 * SPOT_READ_CLOZE_SET broadcast. initData needs the views found in onCreate, so it has to follow
 * show().
 */
package com.alvonor.yctlw.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;

public class SpotReadClozeSetDialog extends Dialog implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {
    /**
     * Must be an Activity, because onCreate casts it to get the window manager for the screen
     * metrics.
     */
    private Context context;

    private ImageView dot1;
    private ImageView dot2;

    private SeekBar seekBar;

    private ImageView close;

    /**
     * Action-only broadcast; listeners have to read the new speed back from Utils.
     */
    public static final String SPOT_READ_CLOZE_SET = "com.yctlw.ycwy.views.SpotReadClozeSetDialog.SPOT_READ_CLOZE_SET";



    public SpotReadClozeSetDialog(Context context) {
        super(context, R.style.word_set_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_VERTICAL);
        dialogWindow.setWindowAnimations(R.style.bottom_menu_animation);
        // Placed before setContentView, since window features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);



        setContentView(R.layout.spot_read_cloze_set_dialog);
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
        setCanceledOnTouchOutside(true);

        initView();
        initListener();

    }

    /**
     * Example: stored speed 0 gives progress 2 and lights both dots; stored 2 gives progress 0 and
     * leaves both gray. A stored value outside 0 to 2 matches no case and leaves the bar where it
     * was.
     */
    public void initData(){
        int speed=Utils.getSpotReadClozeSpeed(context);
        switch ( speed){
            case 0:
                seekBar.setProgress(2);
                break;
            case 1:
                seekBar.setProgress(1);
                break;
            case 2:
                seekBar.setProgress(0);
                break;
        }
        initDotView();
    }

    private void initView() {
        seekBar =findViewById(R.id.spot_read_cloze_seek_bar);
        dot1 =findViewById(R.id.spot_read_cloze_speak_num_dot1);
        dot2 =findViewById(R.id.spot_read_cloze_speak_num_dot2);
        close=findViewById(R.id.spot_read_cloze_set_close);
    }

    /**
     * Progress 1 lights the first dot, 2 lights both, and 0 lights none; the setting is read from
     * the bar, not from Utils.
     */
    private void initDotView() {
        int playSortNum=seekBar.getProgress();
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

    }

    private void initListener() {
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
     * Releasing at progress 1 saves speed 1, the fixed midpoint of the inverse mapping. A progress
     * outside 0 to 2 saves nothing, yet the repaint and broadcast below still run.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getProgress()){
            case 0:
                Utils.setSpotReadClozeSpeed(context,2);
                break;
            case 1:
                Utils.setSpotReadClozeSpeed(context,1);
                break;
            case 2:
                Utils.setSpotReadClozeSpeed(context,0);
                break;
     }
       initDotView();
       sendWordSetBroadcast();
    }
    public void  sendWordSetBroadcast(){
        Intent intent = new Intent();
        intent.setAction(SPOT_READ_CLOZE_SET);
        getContext().sendBroadcast(intent);
    }
    @Override
    public void onClick(View view) {
        if (view==close){
            dismiss();
        }
    }
}
