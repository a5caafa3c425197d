/*
 * Draws the whole track as stacked rows of waveform, one row per started 15 seconds, and scrolls
 * them vertically with playback. setCheapSoundFile removes background noise from the file's gains
 * and scales them to the view height, editing the file's array in place. onDraw first lays out the
 * background, which also sets waveHeight, then draws each frame into its row. setProgress works
 * out the vertical offset from the played time, or the repeat end while repeating, and redraws
 * when it changes.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.listener.WaveMoveListener;
import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;

public class CustomView2 extends View {
    private Paint wavePaint;
    private Paint wavePointPaint;
    private Paint waveBgPaint;
    private WaveMoveListener moveListener;
    private PcmWaveFileInfo file;
    private float leftHide;//波形隐藏掉的高度，会随音频播放而变化
    private float waveWidth;//波形的总宽度
    private int progress;
    private int repeatEnd;
    private int bgGap;
    public static final int RATE_TIME = 20000;
    private int duration;
    private boolean isRepeat;
    private int waveHeight;//每行波形图的高度
    private float waveCount;//波形的总行数
    private float vaerageTemp;//波形平均值
    private float minHeightNotZeroTemp;//波形的最小非零值

    public CustomView2(Context context, AttributeSet attrs) {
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

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWaveBg(canvas);
        drawWave(canvas);
    }

    private void drawWaveBg(Canvas canvas) {
        // 背景画笔颜色灰色
        waveBgPaint.setColor(getResources().getColor(R.color.bg_f3));
        // Two rows fit between three gaps; drawWave reads this value, which is why the background
        // must be drawn first.
        waveHeight = (getHeight() - bgGap * 3 - getPaddingBottom() - getPaddingTop()) / 2;
        canvas.drawRect(0, getPaddingTop(), getWidth(), getHeight() - getPaddingBottom(), waveBgPaint);
        waveBgPaint.setColor(0xffebebeb);
        canvas.drawRect(0, getPaddingTop(), getWidth(), getPaddingTop() + bgGap, waveBgPaint);// 上部分间隔线
        canvas.drawRect(0, getHeight() / 2 - bgGap / 2, getWidth(), getHeight() / 2 + bgGap / 2, waveBgPaint);// 中间线部分间隔线
        canvas.drawRect(0, getHeight() - bgGap - getPaddingBottom(), getWidth(), getHeight() - getPaddingBottom(), waveBgPaint);// 下部分间隔线
    }


    private void drawWave(Canvas canvas) {
        try {
            if (file == null || file.getFrameGains() == null || file.getNumFrames() <= 0||duration<=0) return;

            // Integer division: 40000 ms gives 40000 / 15 / 1000 = 2, plus 1, so 3 rows, each
            // spanning one view width.
            waveCount = duration / 15 / 1000 + 1;
            waveWidth = (getWidth() * waveCount);
            int[] frameGains = file.getFrameGains();
            canvas.save();

            canvas.translate(0, -caculateMove());

            canvas.scale(waveWidth / file.getNumFrames(), 1.0f, 0, 0);// 四个参数分别是x轴缩放的倍数，y轴缩放的倍数和缩放中心的x、y坐标

            float j = 0;
            int ceshe1 = -1;
            for (int i = 0; i < file.getNumFrames(); i += 1) {
                // Gains are clipped to the row height in the file's own array, so the clip
                // persists across draws.
                if (frameGains[i] > waveHeight) {
                    frameGains[i] = waveHeight;
                }
                j++;
                // 换到下一行时从行首重新开始画
                if (ceshe1 != i / (file.getNumFrames() / (int) waveCount)) {
                    // The row index is frame / framesPerRow; with fewer frames than rows
                    // framesPerRow is 0, the division throws, and the catch below prints it.
                    ceshe1 = i / (file.getNumFrames() / (int) waveCount);
                    j = 0;
                }
                // The line's top is the row centre minus half the gain; e.g. waveHeight 300, bgGap
                // 12, row 1 and gain 100 give 3 * 312 / 2 + 6 - 50 = 424, centring the line on
                // 474.
                int cha = (ceshe1 * 2 + 1) * (waveHeight + bgGap) / 2 + bgGap / 2 - frameGains[i] / 2;
                // Silent frames show as a dot on every fourth frame and others as a line on odd
                // frames only, thinning the drawing.
                if (frameGains[i] == 0) {
                    if ((i % 4) == 0) {
                        canvas.drawPoint(j, cha, wavePointPaint);
                    }
                } else {
                    if (i % 2 == 1) {
                        canvas.drawLine(j, cha, j, cha + frameGains[i], wavePaint);
                    }
                }

            }
            canvas.restore();
            if (moveListener != null)
                moveListener.onMove(waveWidth, leftHide);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private float caculateMove() {
        // One step per row of progress (duration / waveCount ms, under 15 s), or of repeatEnd while
        // repeating; from step 2 on, each step scrolls one row plus gap, e.g. 45000 ms of a
        // 60000 ms track (5 rows of 12 s) is row 3 and scrolls 388 px with the numbers above.
        int initPunctuate = (int) (progress * waveCount / duration);
        if (isRepeat) {
            initPunctuate = (int) (repeatEnd * waveCount / duration);
        }
        leftHide = (initPunctuate > 1) ? (initPunctuate - 1) * (waveHeight + bgGap) : 0;
        return leftHide;
    }


    public void setProgress(int progress, int repeatEnd, boolean isRepeat) {
        this.isRepeat = isRepeat;
        this.progress = progress;
        this.repeatEnd = repeatEnd;
        // caculateMove overwrites leftHide after the old value is read, so this compares the old
        // offset with the new one.
        if (leftHide != caculateMove()) {
            invalidate();
        }
    }


    public void setWaveMoveListener(WaveMoveListener listener) {
        this.moveListener = listener;
    }

    public void setCheapSoundFile(int duration, PcmWaveFileInfo file) {
        this.file = file;
        this.duration = duration;
        if (file != null && file.getFrameGains() != null) {
            int[] frameGains = this.file.getFrameGains();
            // 去除底噪
            vaerageTemp = getAverage(file);
            minHeightNotZeroTemp = getMinNotZeroHeight(file);
            for (int i = 0; i < file.getNumFrames(); i++) {
                // In the first 100 and last 99 frames, spikes above 1.2 times the mean are zeroed;
                // e.g. with a mean of 20, a gain of 50 at frame 50 becomes 0.
                if (i < 100 || i > file.getNumFrames() - 100) {
                    if (frameGains[i] > vaerageTemp * 1.2) {
                        frameGains[i] = 0;
                        continue;
                    }
                }
                // All other frames are lowered by the mean and floored at 0: with a mean of 20, a
                // gain of 50 at frame 500 becomes 30.
                if (frameGains[i] - vaerageTemp < 0) {
                    frameGains[i] = 0;
                } else frameGains[i] = (int) (frameGains[i] - vaerageTemp);
            }

            float maxHeight = getMaxHeight(file);

            // The denoised peak is scaled to 2/3.5 of the view height: a height of 700 and a peak
            // of 80 give a factor of 5, so 30 becomes 150; with no height yet, every gain becomes
            // 0.
            float maxScaleHeight = getHeight() * (2 / 3.5f) / maxHeight;
            for (int i = 0; i < file.getNumFrames(); i++) {
                frameGains[i] = (int) (frameGains[i] * maxScaleHeight);
            }
        }
        invalidate();
    }

    /**
     * Returns the largest of the first numFrames gains, or 0 without a file or gains.
     */
    private float getMaxHeight(PcmWaveFileInfo mFile) {
        float max = 0;
        if ((mFile != null) && (mFile.getFrameGains() != null)) {
            int[] framegGains = mFile.getFrameGains();
            if (framegGains == null) return 0;
            int heightMax;
            if (mFile.getNumFrames() == 1) {
                return heightMax = framegGains[0];
            } else {
                heightMax = framegGains[0];
            }
            max = heightMax;
            for (int i = 1; i < mFile.getNumFrames(); i++) {
                if (framegGains[i] > max)
                    max = framegGains[i];
            }
        }
        return max;
    }

    /**
     * Returns the smallest positive gain below the mean, scanning from frame 1, or the mean if
     * none is smaller; a one-frame file returns its only gain.
     */
    private float getMinNotZeroHeight(PcmWaveFileInfo mFile) {
        float min = 0;
        if ((mFile != null) && (mFile.getFrameGains() != null)) {
            int[] framegGains = mFile.getFrameGains();
            if (framegGains == null) return 0;
            if (mFile.getNumFrames() == 1) {
                return framegGains[0];
            }

            min = getAverage(mFile);
            for (int i = 1; i < mFile.getNumFrames(); i++) {
                if (framegGains[i] < min && framegGains[i] > 0)
                    min = framegGains[i];
            }
        }
        return min;
    }

    /**
     * Returns the mean of the first numFrames gains as a float, or 0 when there is no file, no
     * gains or no frames.
     */
    private float getAverage(PcmWaveFileInfo mFile) {
        float average = 0;
        if ((mFile != null) && (mFile.getFrameGains() != null)) {
            int[] framegGains = mFile.getFrameGains();
            if (framegGains == null || mFile.getNumFrames() == 0) return 0;
            for (int i = 0; i < mFile.getNumFrames(); i++) {
                average += framegGains[i];
            }
            average = average / mFile.getNumFrames();
        }
        return average;
    }

}
