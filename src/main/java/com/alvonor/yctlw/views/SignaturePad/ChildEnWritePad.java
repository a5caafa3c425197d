package com.alvonor.yctlw.views.SignaturePad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Writing box of the kids' courses: the SignaturePad with a grey tip in the middle while it is
 * empty, a fixed letter drawn for the box that the user must not write in (setPaintLetter), a
 * switch that locks writing, and initData to redraw the strokes a question kept.
 */
public class ChildEnWritePad extends SignaturePad {

    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String tipText;

    private String paintLetter;

    public ChildEnWritePad(Context context) {
        this(context, null);
    }

    public ChildEnWritePad(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChildEnWritePad(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        tipPaint.setColor(Color.GRAY);
        tipPaint.setTextAlign(Paint.Align.CENTER);
        tipPaint.setTextSize(16 * density);
        letterPaint.setColor(Color.BLACK);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        // The screens send every reported list to the recognizer, which needs at least one point.
        reportEmptyUndo = false;
        // The kids' pads keep a letter's strokes for undo and submit; a screen that wants clearing asks for it.
        setAutoClear(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(paintLetter)) {
            letterPaint.setTextSize(getHeight() * 0.6f);
            float baseline = getHeight() / 2f - (letterPaint.descent() + letterPaint.ascent()) / 2;
            canvas.drawText(paintLetter, getWidth() / 2f, baseline, letterPaint);
        } else if (!TextUtils.isEmpty(tipText) && paths.isEmpty()) {
            float baseline = getHeight() / 2f - (tipPaint.descent() + tipPaint.ascent()) / 2;
            canvas.drawText(tipText, getWidth() / 2f, baseline, tipPaint);
        }
        super.onDraw(canvas);
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
        invalidate();
    }

    /**
     * Shows a fixed letter instead of the tip; used for the box that is not written in.
     */
    public void setPaintLetter(String paintLetter) {
        this.paintLetter = paintLetter;
        invalidate();
    }

    public void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    }

    /**
     * How long the pen must stay up (ms) before the points are reported.
     */
    public void setBackTime(int backTime) {
        this.backTime = backTime;
    }

    /**
     * Redraws the strokes that a question kept; null leaves the box empty.
     */
    public void initData(List<Short> strokes) {
        setStrokes(strokes == null ? null : new ArrayList<>(strokes));
    }
}
