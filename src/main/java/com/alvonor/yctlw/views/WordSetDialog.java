/*
 * Shows a settings dialog anchored to the bottom of the screen for word practice, with switches
 * for automatic reading, automatic evaluation and spelling mode, and five stepped seek bars for
 * reading count, reading interval, evaluation count, evaluation interval and evaluation skip. Each
 * change the user makes is written through Utils at once and then announced by a broadcast with
 * the WORD_SET action. The open/closed flags drive the styling: the two section passes repaint
 * their seek bars green and enabled or gray and disabled, and initDotView lights the small dots
 * beside each bar to match its progress. onCreate must run before initData, because initView is
 * what assigns every view field that initData touches.
 */
package com.alvonor.yctlw.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;

/**
 * Acts as its own listener for the three switches, all five seek bars and the close icon, and
 * tells the sources apart by comparing them by reference against its fields.
 */
public class WordSetDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,View.OnClickListener {

    /**
     * Four dots beside seekBar5; initDotView lights the first n of them green for a progress of n
     * from 1 to 4.
     */
    private ImageView evaluateSkipDot1;
    private ImageView evaluateSkipDot2;
    private ImageView evaluateSkipDot3;
    private ImageView evaluateSkipDot4;
    private TextView evaluateSkipTv;
    /**
     * Evaluation-skip bar; its dots go through index 4 of initDotView, and its value is read and
     * stored through Utils.getEvaluationSkip and Utils.setEvaluationSkip.
     */
    private SeekBar seekBar5;

    /**
     * Action of the broadcast sent after every saved change; the intent carries no extras, so a
     * receiver has to read the new values back itself.
     */
    public static final String WORD_SET= "com.yctlw.ycwy.views.WordSetDialog.WORD_SET";  //广播

    //区分显示朗读和测评
    private int wordType;
    //自动朗读开关按钮
    private ToggleButton readToggleBt;
    //自动测评开关按钮
    private ToggleButton evaluateToggleBt;
    //朗读次数seekbar
    private SeekBar seekBar1;
    //朗读间隔seekbar
    private SeekBar seekBar2;
    //测评词汇数seekbar
    private SeekBar seekBar3;
    //测评间隔seekbar
    private SeekBar seekBar4;
    //改变seekbar的原始数据
    private Rect seekBarRect1;
    /**
     * Each rect holds the progress-drawable bounds taken just before that bar's drawable is
     * swapped, and is set on the replacement afterwards so the new track keeps the same bounds.
     */
    private Rect seekBarRect2;
    private Rect seekBarRect3;
    private Rect seekBarRect4;
    private Rect seekBarRect5;
    //seekbar的激活背景
    private Drawable seekBarGreenDra;
    //seekbar的灰色背景
    private Drawable seekBarGrayDra;
    //朗读文字
    private TextView speakNumTv;
    private TextView speakIntervalTv;
    //评测文字
    private TextView evaluateNumTv;
    private TextView evaluateIntervalTv;
    //朗读布局
    private LinearLayout speakBg;
    //评测布局
    private LinearLayout evaluateBg;
    //朗读和测评边上的点
    private ImageView speakNumDot1;
    private ImageView speakIntervalDot1;
    private ImageView speakNumDot2;
    private ImageView speakIntervalDot2;
    private ImageView evaluateNumDot1;
    private ImageView evaluateNumDot2;
    private ImageView evaluateIntervalDot1;
    private ImageView evaluateIntervalDot2;
    //关闭按钮
    private ImageView close;
    //拼写开关按钮
    private ToggleButton rapidlyToggleBt;
    //拼写文字
    private TextView rapidlyTv;
    /**
     * These flags mirror the stored switch states but start false, so the styling done in onCreate
     * shows both sections as off until initData or a switch change sets them.
     */
    private boolean speakIsOpen;
    private boolean evaluateIsOpen;
    private boolean rapidlyIsOpen;

    /**
     * Must be an Activity, because onCreate casts it to read the display width.
     */
    private Context context;

    /**
     * wordType picks which sections initView shows: 0 for reading only, 1 for evaluation only, -1
     * for both sections plus the three switch rows.
     */
    public WordSetDialog(Context context,int wordType) {
        super(context, R.style.word_set_dialog);
        this.context = context;
        this.wordType = wordType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gravity, animation and the missing title are set before setContentView, because a window
        // feature such as FEATURE_NO_TITLE has to be requested before any content is added.
        final Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.word_set_dialog);

        // Stretches the dialog to the full screen width in pixels; if the context is not an
        // Activity, this cast throws ClassCastException.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = displayMetrics.widthPixels;
        getWindow().setAttributes(layoutParams);
        // Touching outside the dialog dismisses it, in addition to the close icon.
        setCanceledOnTouchOutside(true);

        // Views must be looked up before the two styling passes read them; since the flags are
        // still false at this point, both sections are drawn as off. Listeners are attached last.
        initView();
        initSpeakData();
        initEvaluateData();
        initListener();
    }

    /**
     * Loads the stored settings into the controls. Call it only after the dialog has been created,
     * because every view field is null before initView. If setChecked changes a switch's state,
     * the registered listener runs onCheckedChanged, which writes the same value back, sends a
     * broadcast and restyles that section; if the state does not change, no callback fires.
     */
    public void initData(){
        //自动朗读
        speakIsOpen = Utils.getAutomaticReading(context);
        readToggleBt.setChecked(speakIsOpen);

        //朗读个数
        seekBar1.setProgress(Utils.getSpeakNum(context));

        //朗读间隔
        seekBar2.setProgress(Utils.getSpeakInterval(context));

        //自动测评
        evaluateIsOpen = Utils.getAutomaticEvaluation(context);
        evaluateToggleBt.setChecked(evaluateIsOpen);

        //拼写
        rapidlyIsOpen = Utils.getRapidlyListen(context);
        rapidlyToggleBt.setChecked(rapidlyIsOpen);
        // Sets the label directly instead of relying on the switch callback, which fires only when
        // setChecked actually changed the state.
        initRapidly(rapidlyIsOpen);

        //测评个数
        seekBar3.setProgress(Utils.getEvaluationNum(context));

        //测评间隔
        seekBar4.setProgress(Utils.getEvaluationInterval(context));

        //测评跳过
        seekBar5.setProgress(Utils.getEvaluationSkip(context));

        // All five bars get their dots refreshed at the end because any restyle triggered by
        // setChecked ran initDotView before the progress values were loaded. For example, with
        // reading on and a stored count of 2, the reading dots were first drawn from the bar's
        // earlier progress and only turn into two green dots here. Setting progress from code only
        // reaches the empty onProgressChanged, so nothing is saved or broadcast again.
        initDotView(0);
        initDotView(1);
        initDotView(2);
        initDotView(3);
        initDotView(4);
    }

    /**
     * Binds every view field; a wordType other than 0, 1 or -1 leaves each section with the
     * visibility given in the layout.
     */
    private void initView(){
        close = (ImageView) findViewById(R.id.word_set_close);
        readToggleBt = (ToggleButton) findViewById(R.id.word_set_toggle_bt1);
        evaluateToggleBt = (ToggleButton) findViewById(R.id.word_set_toggle_bt2);
        rapidlyToggleBt = (ToggleButton) findViewById(R.id.word_set_toggle_bt3);
        speakNumTv = (TextView) findViewById(R.id.speak_num);
        speakIntervalTv = (TextView) findViewById(R.id.speak_interval);
        evaluateNumTv = (TextView) findViewById(R.id.evaluate_num);
        evaluateIntervalTv = (TextView) findViewById(R.id.evaluate_interval);
        evaluateSkipTv = (TextView) findViewById(R.id.evaluate_skip);
        rapidlyTv = (TextView) findViewById(R.id.word_set_rapidly);
        seekBar1 = (SeekBar) findViewById(R.id.seek_bar1);
        seekBar2 = (SeekBar) findViewById(R.id.seek_bar2);
        seekBar3 = (SeekBar) findViewById(R.id.seek_bar3);
        seekBar4 = (SeekBar) findViewById(R.id.seek_bar4);
        seekBar5 = (SeekBar) findViewById(R.id.seek_bar5);
        speakNumDot1 = (ImageView) findViewById(R.id.speak_num_dot1);
        speakIntervalDot1 = (ImageView) findViewById(R.id.speak_interval_dot1);
        speakNumDot2 = (ImageView) findViewById(R.id.speak_num_dot2);
        speakIntervalDot2 = (ImageView) findViewById(R.id.speak_interval_dot2);
        evaluateNumDot1 = (ImageView) findViewById(R.id.evaluate_num_dot1);
        evaluateNumDot2 = (ImageView) findViewById(R.id.evaluate_num_dot2);
        evaluateIntervalDot1 = (ImageView) findViewById(R.id.evaluate_interval_dot1);
        evaluateIntervalDot2 = (ImageView) findViewById(R.id.evaluate_interval_dot2);
        evaluateSkipDot1 = (ImageView) findViewById(R.id.evaluate_skip_dot1);
        evaluateSkipDot2 = (ImageView) findViewById(R.id.evaluate_skip_dot2);
        evaluateSkipDot3 = (ImageView) findViewById(R.id.evaluate_skip_dot3);
        evaluateSkipDot4 = (ImageView) findViewById(R.id.evaluate_skip_dot4);
        speakBg = (LinearLayout) findViewById(R.id.word_set_speak_bg);
        evaluateBg = (LinearLayout) findViewById(R.id.word_set_evaluate_bg);
        RelativeLayout speakToggleLayout = (RelativeLayout) findViewById(R.id.word_set_toggle_bt1_bg);
        RelativeLayout evaluateToggleLayout = (RelativeLayout) findViewById(R.id.word_set_toggle_bt2_bg);
        RelativeLayout rapidlyToggleLayout = (RelativeLayout) findViewById(R.id.word_set_toggle_bt3_bg);
        //通过传进来的wordType(0-朗读 1-测评 -1-全部)来确定显示哪部分view
        if (wordType == 0){
            speakBg.setVisibility(View.VISIBLE);
            evaluateBg.setVisibility(View.GONE);
            // In single-section mode all three switches are hidden, so only the bars of that
            // section can be changed in this dialog.
            speakToggleLayout.setVisibility(View.GONE);
            evaluateToggleLayout.setVisibility(View.GONE);
            rapidlyToggleLayout.setVisibility(View.GONE);
        }else if (wordType == 1){
            speakBg.setVisibility(View.GONE);
            evaluateBg.setVisibility(View.VISIBLE);
            speakToggleLayout.setVisibility(View.GONE);
            evaluateToggleLayout.setVisibility(View.GONE);
            rapidlyToggleLayout.setVisibility(View.GONE);
        }else if (wordType == -1){
            speakBg.setVisibility(View.VISIBLE);
            evaluateBg.setVisibility(View.VISIBLE);
            speakToggleLayout.setVisibility(View.VISIBLE);
            evaluateToggleLayout.setVisibility(View.VISIBLE);
            rapidlyToggleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restyles the two reading bars from speakIsOpen. When on, they get a green thumb and track,
     * the open text colour and are enabled; when off, they turn gray and are disabled, so a bar
     * whose feature is switched off cannot be dragged.
     */
    private void initSpeakData(){
        //记录原始位置，换背景后恢复
        seekBarRect1 = seekBar1.getProgressDrawable().getBounds();
        seekBarRect2 = seekBar2.getProgressDrawable().getBounds();
        if (speakIsOpen){
            seekBar1.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_big));
            seekBar2.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_big));
            // setProgressDrawable installs a new drawable, so the bounds saved above are put back
            // on it at the end of this method.
            seekBar1.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_bg));
            seekBar2.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_bg));
            speakNumTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray5));
            speakIntervalTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray5));
            seekBar1.setEnabled(true);
            seekBar2.setEnabled(true);
        }else {
            seekBar1.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_big));
            seekBar2.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_big));
            seekBar1.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_gray_bg));
            seekBar2.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_gray_bg));
            speakNumTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray9));
            speakIntervalTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray9));
            seekBar1.setEnabled(false);
            seekBar2.setEnabled(false);
        }
        // The dots follow the same flag: when the section is off, both dots of each bar are gray
        // whatever the progress.
        initDotView(0);
        initDotView(1);

        seekBar1.getProgressDrawable().setBounds(seekBarRect1);
        seekBar2.getProgressDrawable().setBounds(seekBarRect2);
    }

    /**
     * Maps id 0 to 4 onto seekBar1 to seekBar5 and paints the dots beside that bar; an id outside
     * that range does nothing. For the two-dot bars, progress 1 lights the first dot green,
     * progress 2 lights both, and any other progress, such as 0, leaves both gray. A section that
     * is switched off is always gray. Each call loads fresh drawables.
     */
    private void initDotView(int id){
        //0、1为朗读，2~4为测评 小点的图片切换
        switch (id){
            case 0:
                if (speakIsOpen){
                    int progress = seekBar1.getProgress();
                    if (progress == 1){
                        speakNumDot1.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                        speakNumDot2.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                    }else if (progress == 2){
                        speakNumDot1.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                        speakNumDot2.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                    }else {
                        speakNumDot1.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                        speakNumDot2.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                    }
                }else {
                    speakNumDot1.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                    speakNumDot2.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                }
                break;
            case 1:
                if (speakIsOpen){
                    int progress = seekBar2.getProgress();
                    if (progress == 1){
                        speakIntervalDot1.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                        speakIntervalDot2.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                    }else if (progress == 2){
                        speakIntervalDot1.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                        speakIntervalDot2.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                    }else {
                        speakIntervalDot1.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                        speakIntervalDot2.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                    }
                }else {
                    speakIntervalDot1.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                    speakIntervalDot2.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                }
                break;
            case 2:
                if (evaluateIsOpen){
                    int progress = seekBar3.getProgress();
                    if (progress == 1){
                        evaluateNumDot1.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                        evaluateNumDot2.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                    }else if (progress == 2){
                        evaluateNumDot1.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                        evaluateNumDot2.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                    }else {
                        evaluateNumDot1.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                        evaluateNumDot2.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                    }
                }else {
                    evaluateNumDot1.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                    evaluateNumDot2.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                }
                break;
            case 3:
                if (evaluateIsOpen){
                    int progress = seekBar4.getProgress();
                    if (progress == 1){
                        evaluateIntervalDot1.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                        evaluateIntervalDot2.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                    }else if (progress == 2){
                        evaluateIntervalDot1.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                        evaluateIntervalDot2.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                    }else {
                        evaluateIntervalDot1.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                        evaluateIntervalDot2.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                    }
                }else {
                    evaluateIntervalDot1.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                    evaluateIntervalDot2.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                }
                break;
            // The skip bar lights as many of its four dots as its progress: progress 3 gives
            // green, green, green, gray, while 0 or anything above 4 leaves all four gray. Unlike
            // cases 0 to 3, it sets the image rather than the background.
            case 4:
                if (evaluateIsOpen){
                    int progress = seekBar5.getProgress();
                    if (progress == 1){
                        evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                        evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                        evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                        evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                    }else if (progress == 2){
                        evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                        evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                        evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                        evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                    }else if (progress == 3){
                        evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                        evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                        evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                        evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                    }else if (progress == 4){
                        evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                        evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                        evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                        evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));
                    }else {
                        evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                        evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                        evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                        evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                    }
                }else {
                    evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
                }
                break;
        }
    }

    /**
     * Applies the same styling as initSpeakData to the three evaluation bars, driven by
     * evaluateIsOpen, and refreshes their dots through ids 2 to 4 before the saved bounds are
     * reapplied.
     */
    private void initEvaluateData(){
        //记录原始位置，换背景后恢复
        seekBarRect3 = seekBar3.getProgressDrawable().getBounds();
        seekBarRect4 = seekBar4.getProgressDrawable().getBounds();
        seekBarRect5 = seekBar5.getProgressDrawable().getBounds();
        if (evaluateIsOpen){
            seekBar3.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_big));
            seekBar4.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_big));
            seekBar5.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_big));
            seekBar3.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_bg));
            seekBar4.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_bg));
            seekBar5.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_bg));
            evaluateNumTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray5));
            evaluateIntervalTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray5));
            evaluateSkipTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray5));
            seekBar3.setEnabled(true);
            seekBar4.setEnabled(true);
            seekBar5.setEnabled(true);
        }else {
            seekBar3.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_big));
            seekBar4.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_big));
            seekBar5.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_big));
            seekBar3.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_gray_bg));
            seekBar4.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_gray_bg));
            seekBar5.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_gray_bg));
            evaluateNumTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray9));
            evaluateIntervalTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray9));
            evaluateSkipTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray9));
            seekBar3.setEnabled(false);
            seekBar4.setEnabled(false);
            seekBar5.setEnabled(false);
        }
        initDotView(2);
        initDotView(3);
        initDotView(4);
        seekBar3.getProgressDrawable().setBounds(seekBarRect3);
        seekBar4.getProgressDrawable().setBounds(seekBarRect4);
        seekBar5.getProgressDrawable().setBounds(seekBarRect5);
    }

    /**
     * Every source shares this instance as its listener, which is why the handlers below compare
     * the source against each field.
     */
    private void initListener(){
        readToggleBt.setOnCheckedChangeListener(this);
        evaluateToggleBt.setOnCheckedChangeListener(this);
        rapidlyToggleBt.setOnCheckedChangeListener(this);
        seekBar1.setOnSeekBarChangeListener(this);
        seekBar2.setOnSeekBarChangeListener(this);
        seekBar4.setOnSeekBarChangeListener(this);
        seekBar3.setOnSeekBarChangeListener(this);
        seekBar5.setOnSeekBarChangeListener(this);
        close.setOnClickListener(this);
    }

    /**
     * Each switch saves its new state first, so the stored value is already in place when the
     * broadcast goes out. It then updates its flag and restyles its section; the flag must change
     * before initSpeakData or initEvaluateData runs, because both read it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == readToggleBt){
            Utils.setAutomaticReading(context,isChecked);
            sendWordSetBroadcast();
            speakIsOpen = isChecked;
            initSpeakData();
        }else if (buttonView == evaluateToggleBt){
            Utils.setAutomaticEvaluation(context,isChecked);
            sendWordSetBroadcast();
            evaluateIsOpen = isChecked;
            initEvaluateData();
        }else if (buttonView == rapidlyToggleBt){
            Utils.setRapidlyListen(context,isChecked);
            sendWordSetBroadcast();
            rapidlyIsOpen = isChecked;
            initRapidly(rapidlyIsOpen);
        }
    }

    //改变拼写字段
    private void initRapidly(boolean rapidlyIsOpen) {
        // Only the label reflects the spelling mode: true shows the fast-spelling text and false
        // the full-spelling text, and no other view changes.
        if (rapidlyIsOpen){
            rapidlyTv.setText("极速拼写");
        }else {
            rapidlyTv.setText("完全拼写");
        }
    }

    /**
     * Left empty, so dragging neither saves a value nor updates the dots; all of that happens on
     * release in onStopTrackingTouch. Calls to setProgress from code also land here, which is why
     * initData causes no writes.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Saves the released bar's progress under its own setting, refreshes its dots and sends one
     * broadcast per release. A disabled bar takes no touch, so this runs only for a section that
     * is switched on. Example: releasing seekBar5 at 2 stores 2 through setEvaluationSkip, paints
     * two of the four skip dots green and then sends WORD_SET.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == seekBar1){
            Utils.setSpeakNum(context, seekBar1.getProgress());
            initDotView(0);
            sendWordSetBroadcast();
        }else if (seekBar == seekBar2){
            initDotView(1);
            Utils.setSpeakInterval(context,seekBar2.getProgress());
            sendWordSetBroadcast();
        }else if (seekBar == seekBar3){
            initDotView(2);
            Utils.setEvaluationNum(context,seekBar3.getProgress());
            sendWordSetBroadcast();
        }else if (seekBar == seekBar4){
            initDotView(3);
            Utils.setEvaluationInterval(context,seekBar4.getProgress());
            sendWordSetBroadcast();
        }else if (seekBar == seekBar5){
            initDotView(4);
            Utils.setEvaluationSkip(context,seekBar5.getProgress());
            sendWordSetBroadcast();
        }
    }

    //发送广播
    private void sendWordSetBroadcast(){
        // A new intent is built each time and addressed only by its action, so it reaches every
        // receiver registered for WORD_SET.
        Intent intent = new Intent();
        intent.setAction(WordSetDialog.WORD_SET);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is wired to this handler, and it simply dismisses the dialog; the
        // settings were already saved when each change was made.
        if (v == close){
            dismiss();
        }
    }
}
