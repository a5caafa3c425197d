/*
 * Draws an audio waveform for one selected section of a longer recording, centred in the view.
 * setCheapSoundFile stores the wave data and section bounds and asks for a redraw. onDraw paints a
 * fixed background and then the waveform, whose per-frame heights are computed on first draw from
 * the file's gains. One view width stands for RATE_TIME duration units, so the whole recording is
 * usually wider than the view, and getMove shifts it so the section's midpoint sits at the centre.
 * Each draw reports the full width and the shift to the move listener.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.listener.WaveMoveListener;
import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;

/**
 * @Description: 自定义Waveform
 */


public class SectionCustomView extends View {

    private Paint waveBgPaint = new Paint();

    private Paint wavePaint;
    private Paint repeatPaint;
    private Paint areaPaint;
    /**
     * Height in pixels (4dp) of the darker strips along the top and bottom padding edges.
     */
    private int bgGap;

    /**
     * Per-frame half-heights in pixels; null means they are rebuilt on the next draw.
     */
    private int[] mFrameGains;

    /**
     * Frame indices bounding the selected section; frames outside this range are drawn flat.
     */
    private float startFrame;
    private float endFrame;

    private int duration;

    private PcmWaveFileInfo file;
    /**
     * Section bounds in the same units as duration, used by getMove to centre the section.
     */
    private int startTime;
    private int endTime;
    /**
     * Number of duration units that one view width represents.
     */
    private int RATE_TIME = 12000;

    private WaveMoveListener moveListener;

    public SectionCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        waveBgPaint.setAntiAlias(true);
        waveBgPaint.setStyle(Paint.Style.FILL);

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(0xffBB9E36);
        wavePaint.setStrokeWidth(0.6f);
        wavePaint.setStyle(Paint.Style.STROKE);

        repeatPaint = new Paint();
        repeatPaint.setAntiAlias(true);
        repeatPaint.setColor(getResources().getColor(R.color.blue));
        repeatPaint.setStyle(Paint.Style.FILL);

        areaPaint = new Paint();
        areaPaint.setAntiAlias(true);
        areaPaint.setColor(0xb3A8E4AD);

        bgGap = Utils.dp2px(context, 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制背景
        drawWaveBg(canvas);

        //绘制波形图
        drawWave(canvas);
    }

    /**
     * Layers a padded background, top and bottom strips, a 2px centre line and a translucent
     * overlay over the whole width; save and restore keep this pass from affecting the waveform
     * pass.
     */
    private void drawWaveBg(Canvas canvas) {
        canvas.save();

        int measuredHeight = getMeasuredHeight();
        int originY = measuredHeight / 2;

        float originX = getWidth();
        waveBgPaint.setColor(getResources().getColor(R.color.bg_f3));
        canvas.drawRect(0f, getPaddingTop(), getWidth(),
                getHeight() - getPaddingBottom(), waveBgPaint);

        waveBgPaint.setColor(0xffEBEBEB);
        canvas.drawRect(0f, getPaddingTop(), getWidth(),
                getPaddingTop() + bgGap, waveBgPaint);

        canvas.drawRect(0f, getHeight() - bgGap - getPaddingBottom(),
                getWidth(), getHeight() - getPaddingBottom(), waveBgPaint);
        canvas.drawRect(0f, originY - 1, originX,
                originY + 1, repeatPaint);

        canvas.drawRect(0f, getPaddingTop(), originX,
                getHeight() - getPaddingBottom(), areaPaint);
        // reset canvas
        canvas.restore();
    }

    /**
     * Draws nothing until a file with gains and at least one frame is set. Frames sit at x =
     * 1..numFrames and are then scaled horizontally so the whole recording spans originWidth,
     * shifted left by getMove.
     */
    private void drawWave(Canvas canvas) {
        if (file == null ||
                file.getFrameGains() == null ||
                file.getNumFrames() <= 0) {
            return;
        }

        // Computed here rather than in setCheapSoundFile because the heights depend on the
        // measured height, which is known by draw time.
        if (mFrameGains == null) {
            reComputeFrameGains();
        }

        int[] framesGains = mFrameGains;
        float move = getMove();
        canvas.save();

        canvas.translate(-move, 0);
        float currentX = 0.0f;
        int measuredHeight = getMeasuredHeight();
        int originY = measuredHeight / 2;
        // Full recording width: a 1080px view with duration 24000 gives 1080 * 24000 / 12000 =
        // 2160px.
        float originWidth = getMeasuredWidth() * ((float) duration / (float) RATE_TIME);

        // 1000 frames over 2160px gives a scale of 2.16, so frame 1000 lands at x 2160 before the
        // shift.
        float scale = originWidth / file.getNumFrames();
        canvas.scale(scale, 1, 0, 0);

        Log.i("PcmWaveFileInfo", "NumFrames=" + file.getNumFrames() +
                "--FrameNumbers" + file.getmFrameNumbers());
        for (int i = 0; i < file.getNumFrames(); i++) {
             currentX += 1;
            // Frames outside the section get a 2px stub on the centre line; frames inside extend
            // framesGains[i] above and below it.
            if (i < startFrame || i > endFrame) {
                canvas.drawLine(currentX, originY - 1, currentX, originY + 1, wavePaint);
            } else {
                canvas.drawLine(currentX, originY - framesGains[i], currentX, originY + framesGains[i] + 1, wavePaint);
            }
        }

        canvas.restore();
        // Called after restore so the listener gets the same width and shift used for this draw.
        if (moveListener != null) {
            moveListener.onMove(originWidth, move);
        }
    }

    /**
     * startFrame and endFrame here are times in duration units, not frame indices; they are
     * converted to indices below, and the cached heights are dropped.
     */
    public void setCheapSoundFile(int duration, PcmWaveFileInfo file,
                                  int startFrame, int endFrame) {
        this.file = file;
        this.duration = duration;
        startTime = startFrame;
        this.endTime = endFrame;

        // The long cast stops the product overflowing int before the division; 1000 frames,
        // duration 12000 and start 3000 give index 1000 * 3000 / 12000 = 250.
        this.startFrame = (long) file.getNumFrames() * startFrame / duration;
        this.endFrame = (long) file.getNumFrames() * endFrame / duration;
        mFrameGains = null;
        invalidate();
    }

    /**
     * Smooths each gain with its neighbours and scales the values so the peak fits 0..255. A
     * 256-bucket histogram then sets a low cutoff past the quietest 5% of frames and a high cutoff
     * below the loudest 1%. Values between the cutoffs are normalised to 0..1 and squared to widen
     * contrast (0.5 becomes 0.25). The result is scaled to three quarters of half the view height.
     */
    private void reComputeFrameGains() {
        int numFrames = file.getNumFrames();
        int[] frameGains = file.getFrameGains();
        mFrameGains = new int[frameGains.length];
        double[] smoothedGains = new double[numFrames];
        // One or two frames have no neighbours to average, so they are copied; longer runs use a
        // three-frame mean, with two-frame means at both ends.
        if (numFrames == 1) {
            smoothedGains[0] = frameGains[0];
        } else if (numFrames == 2) {
            smoothedGains[0] = frameGains[0];
            smoothedGains[1] = frameGains[1];
        } else if (numFrames > 2) {
            smoothedGains[0] = (double) (
                    (frameGains[0] / 2.0) +
                            (frameGains[1] / 2.0));

            for (int i = 1; i < numFrames - 1; i++) {
                smoothedGains[i] = (double) (
                        (frameGains[i - 1] / 3.0) +
                                (frameGains[i] / 3.0) +
                                (frameGains[i + 1] / 3.0));
            }

            smoothedGains[numFrames - 1] = (double) (
                    (frameGains[numFrames - 2] / 2.0) +
                            (frameGains[numFrames - 1] / 2.0));
        }

        // Starting at 1.0 keeps the scale factor at 1 when all gains are small; only peaks above
        // 255 are scaled down.
        double maxGain = 1.0;
        for (int i = 0; i < numFrames; i++) {
            if (smoothedGains[i] > maxGain) {
                maxGain = smoothedGains[i];
            }
        }
        double scaleFactor = 1.0;
        if (maxGain > 255.0) {
            scaleFactor = 255 / maxGain;
        }

        int[] histogram = new int[256];
        int j;
        double maxGainHeight = 0;
        for (int i = 0; i < numFrames; i++) {
            j = (int) (smoothedGains[i] * scaleFactor);
            if (j < 0) {
                j = 0;
            }
            if (j > 255) {
                j = 255;
            }
            double f = j;
            if (f > maxGainHeight) {
                maxGainHeight = f;
            }
            histogram[j]++;
        }
        double minGainHeight = 0;
        int count = 0;
        // Walks up the buckets until numFrames / 20 frames are counted; with fewer than 20 frames
        // the limit is 0 and the cutoff stays 0. The result is one above the last bucket counted.
        while (minGainHeight < 255 &&
                count < numFrames / 20) {
            count += histogram[(int) minGainHeight];
            minGainHeight += 1;
        }

        count = 0;
        // Walks down from the highest used bucket until numFrames / 100 frames are counted,
        // stopping at 2.
        while (maxGainHeight > 2 &&
                count < (numFrames / 100)) {
            count += histogram[(int) maxGainHeight];
            maxGainHeight -= 1;
        }

        double[] frameGainsResize = new double[numFrames];
        double rangeResize = maxGainHeight - minGainHeight;

        for (int i = 0; i < numFrames; i++) {
            double f = (smoothedGains[i] * scaleFactor);
            f = (f - minGainHeight) / rangeResize;
            if (f < 0.0) {
                f = 0.0;
            }
            if (f > 1.0) {
                f = 1.0;
            }
            frameGainsResize[i] = f * f;
        }

        // In a 200px tall view, j is 100 and gap is 75, so a normalised gain of 0.5 gives
        // (int)(0.25 * 75) = 18px.
        j = getMeasuredHeight() / 2;
        int gap = j * 3 / 4;
        for (int i = 0; i < numFrames; i++) {
            mFrameGains[i] = (int) (frameGainsResize[i] * gap);
        }
    }

    /**
     * Gives the shift that puts the section's midpoint at the view centre. Width 1080, start 3000,
     * end 6000: start 270, end 540, left 270 + 135 = 405, move 405 - 540 = -135, so the wave moves
     * right by 135px. The first products use int arithmetic.
     */
    private float getMove() {
        float start = getWidth() * startTime / RATE_TIME;
        float left = start + (getWidth() * endTime / RATE_TIME - start) / 2;
        return left - getWidth() / 2;
    }

    public void setMoveListener(WaveMoveListener l) {
        this.moveListener = l;
    }

}
