/*
 * Bottom-anchored, full-width settings dialog for spot reading. Its toggles and stepped seek bars
 * are loaded from and saved to values held by Utils, and each change is announced with a broadcast
 * that carries no extras. onCreate builds the window, looks up the views, styles the speak and
 * evaluation sections from the speakIsOpen and evaluateIsOpen flags, and registers this object as
 * the listener for every toggle, seek bar and the close icon. A caller then runs initData after
 * the dialog has been shown, to put the saved values into those controls. Toggles save and
 * broadcast as soon as they flip, while seek bars save only when a drag ends. Each seek bar has a
 * row of small dot images that initDotView colors green or gray to match its progress.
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;

/**
 * Acts as its own listener for toggles, seek bars and the close click, so each callback finds its
 * source by comparing the passed view with the fields below.
 */
public class SpotReadSetDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Intent action sent after any toggle change, and after any seek-bar release except the
     * font-size bar; the intent carries no extras.
     */
    public static final String SPOT_READ_SET = "com.yctlw.ycwy.views.SpotReadSetDialog.SPOT_READ_SET";
    /**
     * Intent action sent only when the font-size bar, seekBar6, is released.
     */
    public static final String SPOT_READ_SET_TYPEFACE_SIZE = "com.yctlw.ycwy.views.SpotReadSetDialog.SPOT_READ_SET_TYPEFACE_SIZE";

    /**
     * Must be an Activity, because onCreate casts it to read the display size for the window
     * width. It is also the Context handed to Utils for every read and write.
     */
    private Context context;
    private ImageView close;
    /**
     * sentenceId is a toggle, not a numeric id; its checked state is stored through
     * Utils.setSpotReadSentenceId.
     */
    private ToggleButton readToggleBt, evaluateToggleBt, rapidlyToggleBt, sentenceId;

    private TextView speakNumTv, speakIntervalTv, evaluateNumTv, evaluateIntervalTv, evaluateSkipTv;
    /**
     * seekBar1 and seekBar2 make up the speak section, seekBar3 to seekBar5 the evaluation
     * section, and seekBar6 the font size; each section is enabled or disabled as a group.
     */
    private SeekBar seekBar1, seekBar2, seekBar3, seekBar4, seekBar5, seekBar6;
    /**
     * Indicator dots beside the seek bars. Rows 0, 2, 3 and 5 of initDotView color their dots with
     * setBackground, rows 1 and 4 with setImageDrawable, so a dot's color sits in a different
     * layer depending on its row.
     */
    private ImageView speakNumDot1, speakIntervalDot1, speakNumDot2, speakIntervalDot2, speakIntervalDot3, speakIntervalDot4, evaluateNumDot1, evaluateNumDot2, evaluateIntervalDot1, evaluateIntervalDot2, evaluateSkipDot1, evaluateSkipDot2, evaluateSkipDot3, evaluateSkipDot4, typefaceSizeDot2;

    /**
     * speakIsOpen starts false, so the speak bars stay gray and disabled until initData or the
     * read toggle turns it on. evaluateIsOpen starts true and is not reassigned anywhere in this
     * class, so the evaluation bars stay green and enabled.
     */
    private boolean speakIsOpen, evaluateIsOpen = true, rapidlyIsOpen;
    private Drawable seekBarGreenDra, seekBarGrayDra;
    /**
     * Progress-track bounds, saved just before a track drawable is swapped and put back onto the
     * replacement right after.
     */
    private Rect seekBarRect1, seekBarRect2, seekBarRect3, seekBarRect4, seekBarRect5;

    /**
     * Only the value 1 shows the spot_read_set_view block; any other value hides it.
     */
    private int spotType;


    /**
     * The theme comes from R.style.word_set_dialog. No view fields are filled until onCreate runs,
     * which happens when the dialog is first shown.
     */
    public SpotReadSetDialog(Context context, int spotType) {
        super(context, R.style.word_set_dialog);
        this.context = context;
        this.spotType = spotType;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置window属性
        Window window = getWindow();
        // Anchors the panel to the bottom edge; with the gravity set, the lp.x and lp.y of zero
        // below are offsets from that edge, so the panel sits flush against it.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation); // 添加动画
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.spot_read_set_dialog);
        //获得window窗口的属性
        android.view.WindowManager windowManager = ((Activity) context).getWindowManager();
        // 获取屏幕宽高
        DisplayMetrics dm1 = new DisplayMetrics();
        // Fills dm1 with the size of the hosting Activity's display so the dialog can span its
        // full pixel width.
        windowManager.getDefaultDisplay().getMetrics(dm1);
        // The attributes are edited here and then passed back with setAttributes, which is what
        // makes the window apply them. Only the width is set, so the height stays as the theme
        // gives it.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = dm1.widthPixels; // 宽度

        //设置窗口宽高
        getWindow().setAttributes(lp);

        // A tap outside the panel cancels and closes the dialog. There is no separate save step,
        // because every change was stored when it was made.
        this.setCanceledOnTouchOutside(true);

        // initView must run first, because every later call dereferences the fields it fills.
        initView();
        // At this point speakIsOpen still has its default of false, so the speak bars come up gray
        // and disabled. The evaluation bars come up green and enabled.
        initSpeakData();
        initEvaluateData();
        initListener();
    }



    /**
     * Loads the saved settings into the controls. It dereferences fields set by onCreate, so it
     * must be called only after the dialog has been shown; if it runs earlier, the view fields are
     * null and it throws a NullPointerException.
     */
    public void initData(){

        //开启朗读
        // When setChecked changes nothing, the speak section keeps the gray styling from onCreate,
        // which matches a false value.
        speakIsOpen = Utils.getSpotReading(context);
        // Listeners are already attached, so when this call flips the toggle it reaches
        // onCheckedChanged. That writes the same value back through Utils, sends a SPOT_READ_SET
        // broadcast and restyles the speak section. rapidlyToggleBt and sentenceId below likewise
        // save and broadcast when their state flips, but they restyle nothing.
        readToggleBt.setChecked(speakIsOpen);

        //快速听读
        rapidlyToggleBt.setChecked(Utils.getRapidlyListen(context));

        //句子编号
        sentenceId.setChecked(Utils.getSpotReadSentenceId(context));

        //朗读
        this.seekBar1.setProgress(Utils.getSpotReadSpeakNum(context));
        //重复间隔
        this.seekBar2.setProgress(Utils.getSpotReadRepeatInterval(context));

        //评测
        //评测次数
        this.seekBar3.setProgress(Utils.getSpotReadEvaluationNum(context));
        //评测间隔
        this.seekBar4.setProgress(Utils.getSpotReadEvaluationInterval(context));
        //跳过评测
        this.seekBar5.setProgress(Utils.getSpotReadEvaluationSkip(context));

        //字体大小
        this.seekBar6.setProgress(Utils.getSpotReadTypefaceSize(context));

        // The dot rows are redrawn here because onProgressChanged is empty, so the setProgress
        // calls above leave the dots untouched. Rows 0 and 1 use the speakIsOpen value set at the
        // top of this method.
        initDotView(0);
        initDotView(1);
        initDotView(2);
        initDotView(3);
        initDotView(4);
        initDotView(5);
    }


    /**
     * Looks up every control in spot_read_set_dialog. findViewById returns null for an id the
     * layout lacks, and every later call dereferences these fields.
     */
    private void initView() {
        close = (ImageView) findViewById(R.id.spot_read_set_close);
        readToggleBt = (ToggleButton) findViewById(R.id.spot_read_set_toggle_bt1);
        evaluateToggleBt = (ToggleButton) findViewById(R.id.spot_read_set_toggle_bt2);
        rapidlyToggleBt = (ToggleButton) findViewById(R.id.spot_read_set_toggle_bt3);

        speakNumTv = (TextView) findViewById(R.id.speak_num);
        speakIntervalTv = (TextView) findViewById(R.id.speak_interval);
        evaluateNumTv = (TextView) findViewById(R.id.evaluate_num);
        evaluateIntervalTv = (TextView) findViewById(R.id.evaluate_interval);
        evaluateSkipTv = (TextView) findViewById(R.id.evaluate_skip);
        sentenceId = (ToggleButton) findViewById(R.id.spot_read_set_toggle_bt4);

        LinearLayout spot_read_set_view = (LinearLayout) findViewById(R.id.spot_read_set_view);

        // Other values use GONE rather than INVISIBLE, so the hidden block also gives up its space
        // in the layout.
        if (spotType==1){
            spot_read_set_view.setVisibility(View.VISIBLE);
        }else {
            spot_read_set_view.setVisibility(View.GONE);
        }

        seekBar1 = (SeekBar) findViewById(R.id.seek_bar1);
        seekBar2 = (SeekBar) findViewById(R.id.seek_bar2);
        seekBar3 = (SeekBar) findViewById(R.id.seek_bar3);
        seekBar4 = (SeekBar) findViewById(R.id.seek_bar4);
        seekBar5 = (SeekBar) findViewById(R.id.seek_bar5);
        seekBar6 = (SeekBar) findViewById(R.id.seek_bar6);

        speakNumDot1 = (ImageView) findViewById(R.id.speak_num_dot1);
        speakIntervalDot1 = (ImageView) findViewById(R.id.speak_interval_dot1);
        speakNumDot2 = (ImageView) findViewById(R.id.speak_num_dot2);
        speakIntervalDot2 = (ImageView) findViewById(R.id.speak_interval_dot2);
        speakIntervalDot3 = (ImageView) findViewById(R.id.speak_interval_dot3);
        speakIntervalDot4 = (ImageView) findViewById(R.id.speak_interval_dot4);
        evaluateNumDot1 = (ImageView) findViewById(R.id.evaluate_num_dot1);
        evaluateNumDot2 = (ImageView) findViewById(R.id.evaluate_num_dot2);
        evaluateIntervalDot1 = (ImageView) findViewById(R.id.evaluate_interval_dot1);
        evaluateIntervalDot2 = (ImageView) findViewById(R.id.evaluate_interval_dot2);
        evaluateSkipDot1 = (ImageView) findViewById(R.id.evaluate_skip_dot1);
        evaluateSkipDot2 = (ImageView) findViewById(R.id.evaluate_skip_dot2);
        evaluateSkipDot3 = (ImageView) findViewById(R.id.evaluate_skip_dot3);
        evaluateSkipDot4 = (ImageView) findViewById(R.id.evaluate_skip_dot4);
        typefaceSizeDot2 = (ImageView) findViewById(R.id.typeface_size_dot2);
    }


    /**
     * Restyles the speak section (seekBar1, seekBar2, their labels and their dots) to match
     * speakIsOpen. When it is on, the bars get green big thumbs, the normal track, text_gray5
     * labels and are enabled; when it is off, they get gray thumbs, a gray track, text_gray9
     * labels and are disabled. It runs from onCreate and again each time the read toggle flips.
     */
    private void initSpeakData() {
        // Bounds are read before setProgressDrawable replaces the track and are applied to the new
        // drawable at the end, so the replacement covers the same rectangle as the one it
        // replaced.
        seekBarRect1 = seekBar1.getProgressDrawable().getBounds();
        seekBarRect2 = seekBar2.getProgressDrawable().getBounds();
        if (speakIsOpen) {
            seekBar1.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_big));
            seekBar2.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_big));
            seekBar1.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_bg));
            seekBar2.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_bg));
            speakNumTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
            speakIntervalTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
            seekBar1.setEnabled(true);
            seekBar2.setEnabled(true);
        } else {
            seekBar1.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_big));
            seekBar2.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_big));
            seekBar1.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_gray_bg));
            seekBar2.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_gray_bg));
            speakNumTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
            speakIntervalTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
            // A disabled SeekBar ignores touches, so onStopTrackingTouch does not fire for these
            // bars while reading is off, and their stored values stay as they were.
            seekBar2.setEnabled(false);
            seekBar1.setEnabled(false);
        }
        // The dots are refreshed after speakIsOpen has been applied, so turning reading off turns
        // both speak dot rows gray whatever the progress.
        initDotView(0);
        initDotView(1);

        // Puts back the bounds captured at the top; getProgressDrawable now returns the
        // replacement drawable set above.
        seekBar1.getProgressDrawable().setBounds(seekBarRect1);
        seekBar2.getProgressDrawable().setBounds(seekBarRect2);

    }


    /**
     * 定时间初始化选择控件的样式
     */
    private void initDotView(int num) {
        // num picks the row: 0 and 1 are the speak bars, 2 to 4 the evaluation bars and 5 the
        // font-size bar, and any other num changes nothing. Rows 0 to 4 go all gray when their
        // section's flag is off, while row 5 ignores both flags.
        int currentNum;
        if (num == 0) {
            if (speakIsOpen) {
                currentNum = seekBar1.getProgress();
                // Progress above 2 is treated as 2, so this row shows at most its two dots. For
                // example, progress 1 gives green and gray, 2 or more gives green and green, and 0
                // gives gray and gray.
                if (currentNum > 2) {
                    currentNum = 2;
                }
                if (currentNum == 1) {
                    speakNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    speakNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                } else if (currentNum == 2) {
                    speakNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    speakNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));

                } else {
                    speakNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    speakNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                }
            } else {
                speakNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                speakNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
            }
        } else if (num == 1) {
            if (speakIsOpen) {
                currentNum = seekBar2.getProgress();
                // Progress is capped at 2 here as well. This row sets its dots with
                // setImageDrawable, and dot 1 and dot 3 are the pair colored by the 1 and 2 cases.
                if (currentNum > 2) {
                    currentNum = 2;
                }
                if (currentNum == 1) {
                    speakIntervalDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    speakIntervalDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                } else if (currentNum == 2) {
                    speakIntervalDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    speakIntervalDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                } else if (currentNum == 3) {
                    speakIntervalDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    speakIntervalDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    speakIntervalDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    speakIntervalDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                } else if (currentNum == 4) {
                    speakIntervalDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    speakIntervalDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    speakIntervalDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    speakIntervalDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                } else {
                    // Progress 0 lands here and resets all four dots to gray.
                    speakIntervalDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    speakIntervalDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    speakIntervalDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    speakIntervalDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                }
            } else {
                speakIntervalDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                speakIntervalDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                speakIntervalDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                speakIntervalDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
            }
        } else if (num == 2) {
            if (evaluateIsOpen) {
                // This row has no cap: progress 1 lights dot 1 and 2 lights both, and the
                // remaining values fall to the all-gray branch.
                currentNum = seekBar3.getProgress();
                if (currentNum == 1) {
                    evaluateNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                } else if (currentNum == 2) {
                    evaluateNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                } else {
                    evaluateNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    evaluateNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                }
            } else {
                evaluateNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                evaluateNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
            }
        } else if (num == 3) {
            if (evaluateIsOpen) {
                currentNum = seekBar4.getProgress();
                // Capped at 2 like row 0, so any progress of 2 or more shows both dots green.
                if (currentNum > 2) {
                    currentNum = 2;
                }
                if (currentNum == 1) {
                    evaluateIntervalDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateIntervalDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                } else if (currentNum == 2) {
                    evaluateIntervalDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateIntervalDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                } else {
                    evaluateIntervalDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    evaluateIntervalDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                }
            } else {
                evaluateIntervalDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                evaluateIntervalDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
            }
        } else if (num == 4) {
            if (evaluateIsOpen) {
                // Lights as many dots as the progress, from 1 to 4, left to right; progress 3, for
                // example, gives green, green, green, gray. Progress 0 falls to the last branch
                // and turns all four gray.
                currentNum = seekBar5.getProgress();
                if (currentNum == 1) {
                    evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                } else if (currentNum == 2) {
                    evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                } else if (currentNum == 3) {
                    evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                } else if (currentNum == 4) {
                    evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                } else {
                    evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                }
            } else {
                evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
            }
        } else if (num == 5) {
            // The font-size row has one indicator dot and no on/off flag. The dot is green only
            // when progress is exactly 2 and gray otherwise.
            currentNum = seekBar6.getProgress();
            if (currentNum == 2) {
                typefaceSizeDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
            } else {
                typefaceSizeDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
            }
        }
    }


    /**
     * The evaluation counterpart of initSpeakData, for seekBar3 to seekBar5. It saves and restores
     * the track bounds around the drawable swap in the same way and picks between the same two
     * styles, based on evaluateIsOpen. It runs only from onCreate, so the style chosen there lasts
     * for the life of the dialog.
     */
    private void initEvaluateData() {
        seekBarRect3 = seekBar3.getProgressDrawable().getBounds();
        seekBarRect4 = seekBar4.getProgressDrawable().getBounds();
        seekBarRect5 = seekBar5.getProgressDrawable().getBounds();
        if (evaluateIsOpen) {
            seekBar3.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_big));
            seekBar4.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_big));
            seekBar5.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_big));

            seekBar3.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_bg));
            seekBar4.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_bg));
            seekBar5.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_bg));

            evaluateNumTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
            evaluateIntervalTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
            evaluateSkipTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
            seekBar3.setEnabled(true);
            seekBar4.setEnabled(true);
            seekBar5.setEnabled(true);
        } else {
            seekBar3.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_big));
            seekBar4.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_big));
            seekBar5.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_big));

            seekBar3.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_gray_bg));
            seekBar4.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_gray_bg));
            seekBar5.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_gray_bg));

            evaluateNumTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
            evaluateIntervalTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
            evaluateSkipTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));

            seekBar3.setEnabled(false);
            seekBar4.setEnabled(false);
            seekBar5.setEnabled(false);
        }

        // Rows 2 to 4 are drawn here from the progress values the layout gives, since initData has
        // not run yet; initData redraws them after loading the saved values.
        initDotView(2);
        initDotView(3);
        initDotView(4);

        seekBar3.getProgressDrawable().setBounds(seekBarRect3);
        seekBar4.getProgressDrawable().setBounds(seekBarRect4);
        seekBar5.getProgressDrawable().setBounds(seekBarRect5);

    }


    /**
     * Registers this dialog as the listener for every toggle, every seek bar and the close icon.
     * From here on, a programmatic setChecked that flips a toggle is handled exactly like a tap.
     */
    private void initListener() {
        readToggleBt.setOnCheckedChangeListener(this);
        evaluateToggleBt.setOnCheckedChangeListener(this);
        rapidlyToggleBt.setOnCheckedChangeListener(this);
        sentenceId.setOnCheckedChangeListener(this);
        seekBar1.setOnSeekBarChangeListener(this);
        seekBar2.setOnSeekBarChangeListener(this);
        seekBar4.setOnSeekBarChangeListener(this);
        seekBar3.setOnSeekBarChangeListener(this);
        seekBar5.setOnSeekBarChangeListener(this);
        seekBar6.setOnSeekBarChangeListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch saves through Utils before it broadcasts, so the value is handed to Utils
        // before anyone is notified; the intent itself carries no new value.
        if (buttonView == readToggleBt) {
            Utils.setSpotReading(context, isChecked);
            sendWordSetBroadcast();
            // speakIsOpen changes only after the save and the broadcast. initSpeakData then
            // enables or disables seekBar1 and seekBar2 and recolors their dots.
            speakIsOpen = isChecked;
            initSpeakData();
        } else if (buttonView == evaluateToggleBt) {
            // the evaluation toggle currently has no effect
        } else if (buttonView == rapidlyToggleBt) {
            // The quick-listen state is saved and broadcast but changes no styling in this dialog.
            Utils.setRapidlyListen(context, isChecked);
            sendWordSetBroadcast();
            rapidlyIsOpen = isChecked;
        } else if (buttonView == sentenceId) {
            // Stored as a plain boolean through Utils; no styling in this dialog depends on it.
            Utils.setSpotReadSentenceId(context, isChecked);
            sendWordSetBroadcast();
        }
    }

    /**
     * Left empty because values are stored only when a drag ends, so neither Utils nor the dots
     * change while the thumb is moving.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    //停止拖动事件
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Runs when the finger leaves a bar. Each branch redraws that bar's dot row, stores its
        // progress and broadcasts. The order of redraw and save differs between branches, but both
        // read the same final progress, so the result is the same.
        if (seekBar == seekBar1) {
            Utils.setSpotReadSpeakNum(context, seekBar1.getProgress());
            initDotView(0);
            sendWordSetBroadcast();
        } else if (seekBar == seekBar2) {
            initDotView(1);
            Utils.setSpotReadRepeatInterval(context, seekBar2.getProgress());
            sendWordSetBroadcast();
        } else if (seekBar == seekBar3) {
            initDotView(2);
            Utils.setSpotReadEvaluationNum(context, seekBar3.getProgress());
            sendWordSetBroadcast();
        } else if (seekBar == seekBar4) {
            initDotView(3);
            Utils.setSpotReadEvaluationInterval(context, seekBar4.getProgress());
            sendWordSetBroadcast();
        } else if (seekBar == seekBar5) {
            initDotView(4);
            Utils.setSpotReadEvaluationSkip(context, seekBar5.getProgress());
            sendWordSetBroadcast();
        }else  if (seekBar6==seekBar ){
            initDotView(5);
            Utils.setSpotReadTypefaceSize(context,seekBar6.getProgress());
            sendWordSetTypefaceSizeBroadcast();
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 设置界面值改变发送广播
     */
    private void sendWordSetBroadcast() {
        // A broadcast with only an action and no extras, sent through the dialog's own context, so
        // a receiver learns only that something changed, not which setting or its new value.
        Intent mIntent = new Intent();
        mIntent.setAction(SPOT_READ_SET);
        getContext().sendBroadcast(mIntent);
    }

    /**
     * 设置字号
     */
    private void sendWordSetTypefaceSizeBroadcast(){
        // Built the same way as sendWordSetBroadcast but with the font-size action, so receivers
        // can handle size changes apart from the other settings.
        Intent mIntent = new Intent();
        mIntent.setAction(SPOT_READ_SET_TYPEFACE_SIZE);
        getContext().sendBroadcast(mIntent);
    }

    @Override
    public void onClick(View v) {
        // The close icon is the only view registered for clicks. dismiss hides the dialog without
        // undoing anything, because each setting was saved when it changed.
        if (v == close) {
            dismiss();
        }
    }

}
