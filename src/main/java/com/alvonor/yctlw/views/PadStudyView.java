/*
 * Draws a three-point line chart from a list of values, with a marker bitmap on each point and a
 * value label over the point chosen by position. setDates stores the list; for exactly three
 * values it also selects the last point and redraws. setPosition moves the label. onDraw reads
 * only indices 0 to 2.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.DensityUtil;

import java.util.List;

public class PadStudyView extends View {
    public Paint linePaint;
    public TextPaint textPaint;
    public List<Integer> dates;
    public Bitmap timeBitmap;
    public int bitmapHeight;
    public int bitmapWidth;
    public int position;


    public PadStudyView(Context context) {
        super(context);
        initPaints();
    }

    public PadStudyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.home_new_score_color));

        textPaint = new TextPaint();
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.home_new_score_color));
        textPaint.setTextSize(DensityUtil.sp2px(getContext(), 12));

        timeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_study_view_time_bg);
        bitmapHeight = timeBitmap.getHeight();
        bitmapWidth = timeBitmap.getWidth();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before layout or while no list is set.
        if (getWidth() == 0 || getHeight() == 0 || dates == null) {
            return;
        }
        // The x positions use integer division before conversion to float. A 601 px width gives
        // 300 for the middle point, and 100 and 500 for the outer points.
        float startX = getWidth() / 2;
        float startY = getHeight() / 3;
        float endX = getWidth() / 6;
        // The left point sits below the middle by the rise from value 0 to value 1, capped at 20
        // px, while a fall is not capped. Values 60, 75, 70 put the left point 15 px below the
        // middle and the right point 5 px below it.
        float endY = startY + Math.min(dates.get(1) - dates.get(0), 20);
        float fallX = getWidth() / 6 * 5;
        float fallY = startY - Math.min(dates.get(2) - dates.get(1), 20);
        canvas.drawLine(endX, endY, startX, startY, linePaint);
        canvas.drawLine(startX, startY, fallX, fallY, linePaint);
        canvas.drawBitmap(timeBitmap, endX - bitmapWidth / 2, endY - bitmapHeight / 2, linePaint);
        canvas.drawBitmap(timeBitmap, startX - bitmapWidth / 2, startY - bitmapHeight / 2, linePaint);
        canvas.drawBitmap(timeBitmap, fallX - bitmapWidth / 2, fallY - bitmapHeight / 2, linePaint);
        float textX = endX;
        float textY = endY;
        // position 0 labels the left point, 1 the middle point and any other value the right
        // point. The text shows the value at index position, 10 px above its point.
        if (position != 0) {
            textX = startX;
            textY = startY;
            if (position != 1) {
                textX = fallX;
                textY = fallY;
            }
        }
        canvas.drawText("能力值:" + String.valueOf(dates.get(position)), textX, textY - 10, textPaint);
    }


    public void setDates(List<Integer> dates) {
        if (dates != null && dates.size() < 3) {
            // onDraw reads indices 0 to 2: a shorter list empties the chart, not keeping old values.
            this.dates = null;
            invalidate();
            return;
        }
        this.dates = dates;
        // A null list clears dates without redrawing; a list longer than three is stored but
        // neither moves the label nor redraws.
        if (dates == null || dates.size() != 3) {
            return;
        }
        position = dates.size() - 1;
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }
}
