/*
 * Draws an audio waveform as one horizontal strip that scrolls with playback, under coloured bands
 * for each lyric line and markers for delete ranges or cut points. setCheapSoundFile stores the
 * frames and duration and turns raw frame gains into pixel heights. setProgress moves the strip by
 * recomputing leftHide and redraws only when that offset changes. All draw steps share leftHide,
 * waveWidth and duration: the canvas is shifted by -leftHide and scaled so that frame indices or
 * milliseconds map onto waveWidth pixels. After each waveform draw the listener receives the width
 * and the offset.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.services.MusicPlayService;
import com.alvonor.yctlw.utils.CutUtil;
import com.alvonor.yctlw.utils.DeleteAudioUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.listener.WaveMoveListener;
import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;

import java.util.List;

// 听力编辑波形图
public class CustomView extends View {
    private Paint wavePaint;
    private final Paint repeatPaint;
    private final Paint areaPaint;
    private Paint wavePointPaint;
    private Paint waveBgPaint;
    private Paint timeTextPaint;
    private WaveMoveListener moveListener;
    private PcmWaveFileInfo file;
    private int[] mFrameGains;
    private float leftHide;//波形左边隐藏掉的宽度，会随音频播放而变化
    private float waveWidth;//波形的总宽度
    private float copyWaveWidth;//备份波形的总宽度
    private boolean wabeWidthIsChange;//波形宽度是否有变化
    /**
     * Playback position in ms; each 10000 ms is one half-view scroll step in caculateMove.
     */
    private int progress;
    /**
     * End of the repeat span in ms, compared in 10000 ms steps against punctuateIndex while
     * repeating.
     */
    private int repeatEnd;
    private int bgGap;
    /**
     * Milliseconds shown across one view width; waveWidth = width * duration / RATE_TIME, so with
     * 20000 a 60000 ms track is three view widths wide.
     */
    private int RATE_TIME = 20000;
    /**
     * Start of the repeat span in ms, set by setRepeatStartTime and used only while repeating.
     */
    private int startTime;
    private int duration;
    private boolean isRepeat;
    /**
     * Set by isDragProgess and cleared by caculateMove; it lets the strip scroll backwards once
     * when not repeating.
     */
    private boolean dragProgess;
    /**
     * Step index that caculateMove keeps between calls while repeating, held two steps past
     * initPunctuate.
     */
    private int punctuateIndex;
    private int repeatNum;
    /**
     * -1 draws no markers, 2 draws delete ranges and any other value draws cut points; the value
     * is also passed to the Utils lookups.
     */
    private int controlType = -1;
    private LrcBean lrcBean = null;
    private int lrcType;

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgGap = Utils.dp2px(context, 4);

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(0xffbb9e36);
        wavePaint.setStrokeWidth(0.6f);
        wavePaint.setStyle(Paint.Style.STROKE);

        wavePointPaint = new Paint();
        wavePointPaint.setAntiAlias(true);
        wavePointPaint.setColor(0xffbb9e36);
        wavePointPaint.setStyle(Paint.Style.FILL);

        waveBgPaint = new Paint();
        waveBgPaint.setAntiAlias(true);
        waveBgPaint.setColor(getResources().getColor(R.color.bg_f3));
        waveBgPaint.setStyle(Paint.Style.FILL);

        repeatPaint = new Paint();
        repeatPaint.setAntiAlias(true);
        repeatPaint.setColor(getResources().getColor(R.color.red));
        repeatPaint.setStyle(Paint.Style.FILL);

        timeTextPaint = new Paint();
        timeTextPaint.setAntiAlias(true);
        // A throwaway TextView converts 12sp into pixels under the current font scale, and that
        // pixel size is copied to the paint.
        TextView mtime = new TextView(getContext());
        mtime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeTextPaint.setTextSize(mtime.getTextSize());
        timeTextPaint.setColor(getResources().getColor(R.color.red));
        timeTextPaint.setTextAlign(Paint.Align.CENTER);


        areaPaint = new Paint();
        areaPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order sets the layering: background first, then lyric bands, the waveform over them,
        // and markers on top.
        drawWaveBg(canvas);
        drawRepeatLine(canvas);
        drawWave(canvas);
        drawControlType(canvas);
    }

    private void drawWaveBg(Canvas canvas) {
        // 背景画笔颜色灰色
        waveBgPaint.setColor(getResources().getColor(R.color.bg_f3));
        canvas.drawRect(0, getPaddingTop(), getWidth(), getHeight() - getPaddingBottom(), waveBgPaint);
        waveBgPaint.setColor(0xffebebeb);
        canvas.drawRect(0, getPaddingTop(), getWidth(), getPaddingTop() + bgGap, waveBgPaint);// 上部分间隔线

        canvas.drawRect(0, getHeight() - bgGap - getPaddingBottom(), getWidth(), getHeight() - getPaddingBottom(), waveBgPaint);// 下部分间隔线
    }


    private void drawWave(Canvas canvas) {
        if (file == null || file.getFrameGains() == null || file.getNumFrames() <= 0) return;
        // Draws the smoothed heights from reComputeFrameGains, not the file's raw gains.
        int[] frameGains = mFrameGains;
        canvas.save();
        canvas.translate(-leftHide, 0);
        int cy = getMeasuredHeight() / 2;
        // After this scale frame i lands at x = (i + 1) * waveWidth / numFrames before the shift;
        // e.g. 4000 frames over 2000 px puts frame 100 at 50.5 px.
        canvas.scale(waveWidth / file.getNumFrames(), 1.0f, 0, 0);// 四个参数分别是x轴缩放的倍数，y轴缩放的倍数和缩放中心的x、y坐标
        float j = 0;
        Log.i("PcmWaveFileInfo", "NumFrames=" + file.getNumFrames() + "--FrameNumbers" + file.getmFrameNumbers());

        for (int i = 0; i < file.getNumFrames(); i++) {
            j++;
            // Each line runs gain pixels above the centre and gain + 1 below it, so a zero gain
            // still draws a 1 px tick.
            canvas.drawLine(j, cy - frameGains[i], j, cy + frameGains[i] + 1, wavePaint);
        }
        canvas.restore();
        if (moveListener != null)
            moveListener.onMove(waveWidth, leftHide);
    }

    private void drawRepeatLine(Canvas canvas) {
        if (lrcBean == null || lrcBean.items.size() <= 0)
            return;
        canvas.save();
        canvas.translate(-leftHide, 0);
        int cy = getMeasuredHeight() / 2;
        // Here x is in milliseconds: with duration 60000 and waveWidth 3000, a line starting at
        // 10000 ms sits at 500 px before the shift.
        canvas.scale(waveWidth / duration, 1.0f, 0, 0);// 四个参数分别是x轴缩放的倍数，y轴缩放的倍数和缩放中心的x、y坐标

        //设置第一句之前的时间段
        if (lrcBean.items.get(0).time != 0) {
            // The lead-in before the first line takes the blue and pink of odd items, and it is
            // skipped when the first line starts at 0.
            float j = lrcBean.items.get(0).time;
            repeatPaint.setColor(getResources().getColor(R.color.blue));
            areaPaint.setColor(0xb3ffc3c3);
            // Each span gets a 2 px bar on the centre line plus a translucent fill between the
            // paddings.
            canvas.drawRect(0f, cy - 1, j, cy + 1, repeatPaint);
            canvas.drawRect(0f, getPaddingTop(), j, getHeight() - getPaddingBottom(), areaPaint);
        }

        // Each item spans from its own time to the next item's time, and the last one runs to
        // duration; even indices are red over green, odd ones blue over pink, so neighbouring
        // lines alternate.
        for (int i = 0; i < lrcBean.items.size(); ) {
            float j = lrcBean.items.get(i).time;
            if (i + 1 == lrcBean.items.size()) {
                // 最后一句一直画到音频结尾
                if (i % 2 == 0) {
                    repeatPaint.setColor(getResources().getColor(R.color.red));
                    areaPaint.setColor(0xb3a8e4ad);
                } else {
                    repeatPaint.setColor(getResources().getColor(R.color.blue));
                    areaPaint.setColor(0xb3ffc3c3);
                }
                canvas.drawRect(j, cy - 1, duration, cy + 1, repeatPaint);
                canvas.drawRect(j, getPaddingTop(), duration, getHeight() - getPaddingBottom(), areaPaint);
                i++;
            } else {
                float k = lrcBean.items.get(i + 1).time;
                if (i % 2 == 0) {
                    repeatPaint.setColor(getResources().getColor(R.color.red));
                    areaPaint.setColor(0xb3a8e4ad);
                } else {
                    repeatPaint.setColor(getResources().getColor(R.color.blue));
                    areaPaint.setColor(0xb3ffc3c3);
                }
                canvas.drawRect(j, cy - 1, k, cy + 1, repeatPaint);
                canvas.drawRect(j, getPaddingTop(), k, getHeight() - getPaddingBottom(), areaPaint);
                i++;
            }
        }
        canvas.restore();
    }

    private void drawControlType(Canvas canvas) {

        if (controlType == -1) return;
        if (controlType == 2) {
            drawDeleteAudio(canvas);
        } else {
            drawCutOrCha(canvas);
        }
    }


    private void drawDeleteAudio(Canvas canvas) {
        // The ranges are looked up for the current track on every draw.
        List<DeleteAudioUtil> mControuitl = Utils.getDeleteUtils(getContext(), MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);

        if (mControuitl != null) {
            canvas.save();
            canvas.translate(-leftHide, 0);
            // Range bounds are in ms, so the same ms-to-pixel scale as the lyric bands applies.
            canvas.scale(waveWidth / duration, 1.0f, 0.0f, 0);
            for (int i = 0; i < mControuitl.size(); i++) {
                DeleteAudioUtil mUtil = mControuitl.get(i);
                float q = mUtil.getStartTime();
                float e = mUtil.getEndTime();

                areaPaint.setColor(0xb3ffc3c3);
                canvas.drawRect(q, getPaddingTop(), e, getHeight() - getPaddingBottom(), areaPaint);
            }
            // Labels are drawn after restore so the x scale does not stretch the glyphs; their x
            // is converted by hand as ms * waveWidth / duration - leftHide, plus 2 px.
            canvas.restore();
            for (int i = 0; i < mControuitl.size(); i++) {
                DeleteAudioUtil mUtil = mControuitl.get(i);
                float q = mUtil.getStartTime();
                float e = mUtil.getEndTime();

                // Range n is labelled n at its start and n' at its end, on a baseline at half the
                // view height.
                canvas.drawText((i + 1) + "", q * waveWidth / duration - leftHide + 2, getHeight() / 2, timeTextPaint);
                canvas.drawText((i + 1) + "'", e * waveWidth / duration - leftHide + 2, getHeight() / 2, timeTextPaint);
            }
        }
    }


    private void drawCutOrCha(Canvas canvas) {
        List<CutUtil> mControuitl = Utils.getCutUtils(getContext(), MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);

        if (mControuitl != null) {

            canvas.save();
            canvas.translate(-leftHide, 0);
            canvas.scale(waveWidth / duration, 1.0f, 0.0f, 0);
            for (int i = 0; i < mControuitl.size(); i++) {
                // Each cut point becomes a full-height blue line at its time in ms.
                float q = mControuitl.get(i).getChaTime();
                float e = getHeight();
                repeatPaint.setColor(getResources().getColor(R.color.blue));
                canvas.drawLine(q, 0, q, e, repeatPaint);
            }
            canvas.restore();
            cutTextCanvas(canvas, mControuitl);
        }
    }


    private void cutTextCanvas(Canvas canvas, List<CutUtil> mControuitl) {
        for (int i = 0; i < mControuitl.size(); i++) {
            float q = mControuitl.get(i).getChaTime() * waveWidth / duration - leftHide;
            float e = getHeight() / 2;
            // The label reads position-count, e.g. the second point with getTime() 0 shows 2-1,
            // centred on the line by the paint's CENTER alignment.
            canvas.drawText((i + 1) + "-" + (mControuitl.get(i).getTime() + 1), q, e, timeTextPaint);
        }

    }

    /**
     * Returns the new horizontal scroll, stepping half a view width for each 10000 ms of progress;
     * it also refreshes waveWidth, so later draws use the current RATE_TIME.
     */
    private float caculateMove() {
        waveWidth = (getWidth() * (duration * 1.0f / RATE_TIME));
        // The step is one less than the whole 10 s units; e.g. 35000 ms gives 2, a scroll of two
        // half-widths.
        int initPunctuate = progress / 10000 - 1;
        if (isRepeat) {
            // Records whether waveWidth changed since the last repeating call; setProgress uses
            // this to reset repeatNum.
            if (copyWaveWidth != waveWidth) {
                copyWaveWidth = waveWidth;
                wabeWidthIsChange = true;
            } else {
                wabeWidthIsChange = false;
            }
            dragProgess = false;
            // Repeat bounds in 10 s steps, rounded up: a start of 15000 ms gives 2.
            int minIndex = (int) Math.ceil(startTime / 10000.0);
            int maxIndex = (int) Math.ceil(repeatEnd / 10000.0);
            if (punctuateIndex - minIndex > 1) {
                initPunctuate = minIndex - 1;
                // (x * 10 + 20) / 10 equals x + 2, so punctuateIndex becomes minIndex + 1 and the
                // scroll restarts near the span's start once it had run more than one step past
                // it.
                punctuateIndex = (initPunctuate * 10 + 20) / 10;
            } else if (maxIndex <= punctuateIndex) {
                float hide = (waveWidth - (punctuateIndex - 2) * getWidth() / 2.0f) > getWidth() / 2.0f ? (punctuateIndex - 2) * getWidth() / 2.0f : (punctuateIndex - 3) * getWidth() / 2.0f;
                leftHide = hide < 0 ? 0 : hide;
                return leftHide;
            } else {
                punctuateIndex = (initPunctuate * 10 + 20) / 10;
            }
        }
        // A step is taken only if more than half a view of wave remains to its right, otherwise
        // one step less; with width 1080 and duration 40000 (waveWidth 2160), progress 40000 gives
        // step 3 with only 540 px left, so hide is 1080.
        float hide = (waveWidth - getWidth() * initPunctuate / 2.0f) > getWidth() / 2.0f ? initPunctuate * getWidth() / 2.0f : (initPunctuate - 1) * getWidth() / 2.0f;
        hide = hide < 0 ? 0 : hide;
        if (!isRepeat) {
            // 非复读时波形只向前移动，拖动进度后才允许回退
            if (hide >= leftHide || dragProgess) {
                // The flag is cleared once used, so later calls scroll forward only.
                dragProgess = false;
                leftHide = hide;
            }
        } else {
            leftHide = hide;
        }
        return leftHide;
    }


    public void setLrcBean(LrcBean lrcBean, int type) {
        this.lrcBean = lrcBean;
        this.lrcType = type;
        invalidate();
    }

    public void isDragProgess() {
        dragProgess = true;
    }

    public void setRepeatStartTime(int startTime) {
        this.startTime = startTime;
    }

    /**
     * Sets the scroll without redrawing; the next setProgress compares against this value.
     */
    public void setLeftHide(float leftHide) {
        this.leftHide = leftHide;
    }

    public void setProgress(int progress, int repeatEnd, boolean isRepeat) {
        this.isRepeat = isRepeat;
        this.progress = progress;
        this.repeatEnd = repeatEnd;
        // caculateMove overwrites leftHide, but Java reads the left operand first, so the old
        // offset is compared with the new one and a redraw happens only on change.
        if (leftHide != caculateMove()) {
            if (wabeWidthIsChange) {
                // A change of wave width while repeating resets the repeat counter.
                repeatNum = 0;
            }
            invalidate();
        }
    }

    public void initRepeatNum() {
        repeatNum = 0;
    }

    public void setWaveMoveListener(WaveMoveListener listener) {
        this.moveListener = listener;
    }

    public void setCheapSoundFile(int duration, PcmWaveFileInfo file) {
        this.file = file;
        // Uses the current view width, which is 0 before layout; caculateMove recomputes it on the
        // next setProgress.
        waveWidth = (getWidth() * (duration * 1.0f / RATE_TIME));
        this.duration = duration;
        // Needs a non-null file with gains, and the heights depend on the measured height, so a
        // call before measuring yields all-zero heights.
        reComputeFrameGains();
    }


    public void setControlType(int controlType) {
        this.controlType = controlType;
        invalidate();
    }

    private void reComputeFrameGains() {

        int numFrames = file.getNumFrames();
        int[] frameGains = file.getFrameGains();
        // Results go into mFrameGains and the file's array is left untouched; only the first
        // numFrames entries are filled.
        mFrameGains = new int[frameGains.length];

        // Smooth the gains by averaging neighbouring frames
        double[] smoothGains = new double[numFrames];
        // This is a 3-point moving average, 2-point at the ends; e.g. gains 3, 6, 9 smooth to 4.5,
        // 6, 7.5.
        if (numFrames == 1) {
            smoothGains[0] = frameGains[0];
        } else if (numFrames == 2) {
            smoothGains[0] = frameGains[0];
            smoothGains[1] = frameGains[1];
        } else if (numFrames > 2) {
            smoothGains[0] = (double) ((frameGains[0] / 2.0) + (frameGains[1] / 2.0));
            for (int i = 1; i < numFrames - 1; i++) {
                smoothGains[i] = (double) ((frameGains[i - 1] / 3.0) + (frameGains[i] / 3.0) + (frameGains[i + 1] / 3.0));
            }
            smoothGains[numFrames - 1] = (double) ((frameGains[numFrames - 2] / 2.0) + (frameGains[numFrames - 1] / 2.0));
        }


        // Make sure the range is no more than 0 - 255
        double maxGain = 1.0;
        for (int i = 0; i < numFrames; i++) {
            if (smoothGains[i] > maxGain) {
                maxGain = smoothGains[i];
            }
        }
        double scaleFactor = 1.0;
        if (maxGain > 255.0) {
            scaleFactor = 255 / maxGain;
        }

        // Build histogram of 256 bins and figure out the new scaled max
        maxGain = 0;
        int gainHist[] = new int[256];
        for (int i = 0; i < numFrames; i++) {
            int smoothedGain = (int) (smoothGains[i] * scaleFactor);
            if (smoothedGain < 0)
                smoothedGain = 0;
            if (smoothedGain > 255)
                smoothedGain = 255;

            if (smoothedGain > maxGain)
                maxGain = smoothedGain;

            gainHist[smoothedGain]++;
        }

        // Re-calibrate the min to be 5%
        double minGain = 0;
        int sum = 0;
        // minGain rises until at least 5% of frames lie below it; with 1000 frames that is 50
        // frames, while under 20 frames the target is 0 and minGain stays 0.
        while (minGain < 255 && sum < numFrames / 20) {
            sum += gainHist[(int) minGain];
            minGain++;
        }

        // Re-calibrate the max to be 99%
        sum = 0;
        // Likewise maxGain drops until about 1% of frames lie above it, stopping at 2.
        while (maxGain > 2 && sum < numFrames / 100) {
            sum += gainHist[(int) maxGain];
            maxGain--;
        }

        // Compute the heights
        double[] heights = new double[numFrames];
        double range = maxGain - minGain;
        for (int i = 0; i < numFrames; i++) {
            double value = (smoothGains[i] * scaleFactor - minGain) / range;
            if (value < 0.0)
                value = 0.0;
            if (value > 1.0)
                value = 1.0;
            // Squaring the 0-1 value shrinks quiet frames more than loud ones, e.g. 0.5 becomes
            // 0.25.
            heights[i] = value * value;
        }


        // Peaks reach three quarters of the half height: a measured height of 400 gives 150, so
        // the tallest line spans 301 px.
        int halfHeight = ((getMeasuredHeight() / 2) * 3) / 4;
        for (int i = 0; i < numFrames; i++) {
            mFrameGains[i] = (int) (heights[i] * halfHeight);
        }
        invalidate();
    }

    /**
     * Sets the ms per view width, which takes effect when caculateMove or setCheapSoundFile next
     * recomputes waveWidth.
     */
    public void initRateTime(int mTime) {
        RATE_TIME = mTime;
    }
}
