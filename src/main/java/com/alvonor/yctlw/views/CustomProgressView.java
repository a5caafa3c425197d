/*
 * Draws a horizontal seek bar: a light strip, a beige track, an orange filled part and a white
 * knob, with progress as a percentage of the view's width. setProgress sets the value from outside
 * unless a drag is in progress. A drag that starts in the top band of height 2 * cycleR moves the
 * knob, and on release the clamped value goes to ProgressListener.updateProgress. The repeat
 * listener is only stored and returned.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.listener.ProgressListener;
import com.alvonor.yctlw.views.listener.RepeatAreaChangedListener;

public class CustomProgressView extends View {

    /**
     * Knob radius of 12 dp in pixels; it also sets the geometry: strip from 0 to 1.5r, track from
     * 0.5r to 1.5r, knob centred at y = r.
     */
    private float cycleR;
    private RepeatAreaChangedListener repeatListener;
    private Paint whiteCyclePaint;
    private Paint progressBgPaint;
    private Paint progressPassLinePaint;
    private Paint progressBg1Paint;
    private ProgressListener progressListener;
    private boolean progressBarTouch;
    private float currentProgressTouchX;
    /**
     * Percentage, normally 0 to 100.
     */
    private float progress = 0;
    /**
     * Duration shown for the progress bar, as passed to setDurationTime (the track's length in
     * milliseconds); it defaults to 120.
     */
    private int duration = 120 ;//进度条显示的时间

    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        cycleR = Utils.dp2px(context,12);

        whiteCyclePaint = new Paint();
        whiteCyclePaint.setAntiAlias(true);
        whiteCyclePaint.setColor(Color.WHITE);

        progressBgPaint = new Paint();
        progressBgPaint.setColor(0xffdbd8c3);
        progressBgPaint.setAntiAlias(true);

        progressBg1Paint = new Paint();
        progressBg1Paint.setAntiAlias(true);
        progressBg1Paint.setColor(0xfff3f2f1);

        progressPassLinePaint = new Paint();
        progressPassLinePaint.setAntiAlias(true);
        progressPassLinePaint.setColor(0xffff7300);
    }

    public void setProgress(float progress) {
        // While a drag is in progress external updates are dropped, so the knob follows the
        // finger.
        if (progressBarTouch) {
            return;
        }
        this.progress = progress;
        // With a duration of zero or less the value is stored but not redrawn.
        if(duration <= 0) {
            return;
        }
        invalidate();
    }

    //显示进度条时间
    public void setDurationTime(int seconds) {
        // Redraws only when the value changes.
        if(this.duration != seconds) {
            this.duration = seconds;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgressBg(canvas);
        drawProgressPassLine(canvas);
        drawWhiteProgressCycle(canvas);

    }

    private void drawProgressBg(Canvas canvas) {
        float top = 0;
        float left = 0;
        float right = getWidth();
        // With r = 36 px the light strip spans 0 to 54 px and the beige track 18 to 54 px.
        float bottom = cycleR * 3 * 2.0f / 4;

        canvas.drawRect(left,top, right, bottom, progressBg1Paint);

        float top1 = cycleR * 2.0f / 4;
        float left1 = 0;
        float right1 = getWidth();
        float bottom1 = cycleR * 3 * 2.0f / 4;
        canvas.drawRect(left1,top1, right1, bottom1,progressBgPaint);
    }

    private void drawProgressPassLine(Canvas canvas) {
        float top1 = cycleR * 2.0f / 4;
        float left1 = 0;
        // With a 500 px wide view and progress 40 the filled part ends at 200 px.
        float right1 = (float) getWidth()/100 * progress;
        float bottom1 = cycleR * 3 * 2.0f / 4;
        canvas.drawRect(left1,top1, right1,bottom1,progressPassLinePaint);
    }

    private void drawWhiteProgressCycle(Canvas canvas) {
        // Values above 100 are capped here before the knob is placed.
        if (progress > 100f) {
            progress = 100;
        }
        canvas.drawCircle(getWidth() / 100.0f * progress, cycleR, cycleR, whiteCyclePaint);
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public RepeatAreaChangedListener getRepeatListener() {
        return repeatListener;
    }

    public void setRepeatListener(RepeatAreaChangedListener repeatListener) {
        this.repeatListener = repeatListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onTouchProgress(event)) return true;

        return super.onTouchEvent(event);
    }

    private boolean onTouchProgress(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            System.out.println("点击x=" + event.getX());
            System.out.println("点击y=" + event.getY());
            // Only touches above 2r, within the knob's diameter band, start a drag.
            progressBarTouch = event.getY() < cycleR * 2;//在进度条的范围之内
            if (!progressBarTouch) return false;

            currentProgressTouchX = event.getX();
            // The down event jumps the value to the finger position; the next move or up redraws
            // it.
            progress = event.getX() * 100 / getWidth();

            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (progressBarTouch) {
                // Each move adds the finger's offset in percent, so moving 50 px on a 500 px view
                // adds 10.
                progress += (event.getX() - currentProgressTouchX) * 100 / getWidth();
                currentProgressTouchX = event.getX();
                invalidate();

                return true;
            }
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (progressBarTouch) {
                progressBarTouch = false;
                progress += (event.getX() - currentProgressTouchX) * 100 / getWidth();
                if(progress < 0)
                    progress = 0;
                // The final value is clamped to the range 0 to 100.
                if(progress > 100)
                    progress = 100;

                invalidate();
                if (null != progressListener) {
                    // The listener hears only the final value at release.
                    progressListener.updateProgress(progress);
                }

                return true;
            }
            return false;
        }
        // Other actions are not consumed.
        return false;
    }
}
