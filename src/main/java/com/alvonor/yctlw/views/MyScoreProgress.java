/*
 * A custom view that draws a horizontal rounded progress bar: a background track, then a gradient
 * fill whose length is nowWidth/maxWidth of the view's width, with an optional percentage label.
 * The bar's height, colors and text size come from XML attributes. The two setters redraw at once.
 */
package com.alvonor.yctlw.views;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;

public class MyScoreProgress extends View {
    private float width;
    private float height;
    private int COLOR_ONE;
    private int COLOR_TWO;
    private int BG;
    private float textSize;
    private Paint mPaint;
    private Paint nowPaint;
    private Paint textPaint;
    private float innerRingHeight;
    /**
     * With both at 100, the bar is drawn full until the setters are called.
     */
    private float maxWidth = 100;
    private float nowWidth = 100;
    private boolean drawText = true;
    private ArgbEvaluator argbEvaluator;


    public MyScoreProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes are read by index: 0 is the track color, 1 and 3 are the gradient's start
        // and end colors, 2 is the bar height and 4 is the text size; both dimensions default to
        // 28 px.
        TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.MyScoreProgress);
        innerRingHeight = array.getDimension(2,28);
        COLOR_ONE = array.getColor(3, Color.RED);
        COLOR_TWO = array.getColor(1,Color.BLACK);
        BG = array.getColor(0,Color.WHITE);
        textSize = array.getDimension(4,28);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        nowPaint = new Paint();
        nowPaint.setAntiAlias(true);
        nowPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        argbEvaluator = new ArgbEvaluator();
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();
        mPaint.setColor(BG);
        // The bar is innerRingHeight tall and sits at the top of the view, whatever the view's own
        // height.
        RectF rectF = new RectF(0,0,width,innerRingHeight);
        canvas.drawRoundRect(rectF,innerRingHeight,innerRingHeight,mPaint);

        if (nowWidth != 0){
            // Example: width 300, nowWidth 40 and maxWidth 100 give a fill 120 px long.
            float now = width*nowWidth/maxWidth;
            RectF nowRectF = new RectF(0,0,now,innerRingHeight);
            // The gradient spans the full measured width, not the fill, so a short fill shows only
            // the start of the color range.
            LinearGradient linearGradient = new LinearGradient(0,0,getMeasuredWidth(),0,new int[] {COLOR_TWO,COLOR_ONE},null, Shader.TileMode.CLAMP);
            nowPaint.setShader(linearGradient);
            canvas.drawRoundRect(nowRectF,innerRingHeight,innerRingHeight,nowPaint);
            if (drawText) {
                // The label ends at the fill's right edge; if the fill is narrower than the text,
                // the label starts at x = 0 instead. Its y of half the bar height is the text
                // baseline.
                float b = textPaint.measureText(Utils.getRoundNum(2, (100 * nowWidth / maxWidth)) + "%");
                if (now < b) {
                    canvas.drawText(Utils.getRoundNum(2, (100 * nowWidth / maxWidth)) + "%",0, innerRingHeight / 2, textPaint);
                }else{
                    canvas.drawText(Utils.getRoundNum(2, (100 * nowWidth / maxWidth)) + "%", now - b, innerRingHeight / 2, textPaint);
                }
            }
        }else{
            if (drawText) {
                // At zero progress, "0%" is drawn 20 px below the bar's bottom edge rather than
                // inside the bar.
                canvas.drawText("0%",0, innerRingHeight + 20, textPaint);
            }
        }
    }

    public void setMaxWidth(float f){
        maxWidth = f;
        invalidate();
    }

    public void setNowWidth(float f){
        nowWidth = f;
        invalidate();
    }

    /**
     * Does not call invalidate, so the change shows only on the next redraw.
     */
    public void setDrawText(boolean b){
        drawText = b;
    }

}
