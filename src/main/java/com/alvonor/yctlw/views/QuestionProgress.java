/*
 * Draws a horizontal progress bar: a gray rounded track across the middle half of the view's
 * height, and, once progress is non-zero, a white full-height pill over the filled part with a
 * gradient pill inset inside it. The filled part is width * nowWidth / maxWidth. Both setters
 * store their value and call invalidate, so onDraw repaints on the next frame. The inset and the
 * two gradient colors are read once in the constructor.
 */
package com.alvonor.yctlw.views;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.alvonor.yctlw.R;

/**
 * 自定义进度条
 */

public class QuestionProgress extends View {

    private Paint mPaint;
    private float width, height;
    /**
     * COLOR_ONE 渐变结束颜色
     */
    private int  COLOR_TWO,COLOR_ONE;
    /**
     * maxWidth starts at 1 so the division in onDraw has a non-zero divisor before setMaxWidth is
     * called; because width is a float the result keeps its fraction, e.g. width 400, nowWidth 3,
     * maxWidth 4 gives a filled width of 300.
     */
    private int nowWidth = 0, maxWidth = 1;
    private Paint nowPaint;
    private int current,total;
    private ArgbEvaluator argbEvaluator;
    private float innerRingHeight;
    private float defaultHeight;


    /**
     * 构造初始化
     * @param context 声明上下文
     * @param attrs 声明属性
     */
    public QuestionProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PracticeProgress);
        //获取xml中自定义控件的高度
        innerRingHeight = typedArray.getDimension(1,28);
        defaultHeight = typedArray.getDimension(0,12);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        //设置画笔类型
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        COLOR_ONE = ContextCompat.getColor(getContext(),R.color.FFA820); //第一个颜色
        COLOR_TWO = ContextCompat.getColor(getContext(),R.color.FFDE6C); // 第二个颜色

        nowPaint = new Paint();
        nowPaint.setAntiAlias(true);
        //设置画笔类型
        nowPaint.setStrokeCap(Paint.Cap.ROUND);
        argbEvaluator = new ArgbEvaluator();
        typedArray.recycle();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();
        //背景颜色
        mPaint.setColor(ContextCompat.getColor(getContext(),R.color.D8D8D8));
        //绘制灰色背景矩形
        RectF rectF = new RectF(0, height / 4, width, height / 4 * 3);
        //绘制矩形
        canvas.drawRoundRect(rectF, height / 2f, height / 2f, mPaint);

        // With zero progress only the gray track is drawn, so no white frame or gradient shows.
        if (nowWidth != 0){
            //白色进度外框
            mPaint.setColor(ContextCompat.getColor(getContext(),R.color.white));
            RectF rectWhite = new RectF(0, 0, width * nowWidth / maxWidth, height);
            canvas.drawRoundRect(rectWhite, height, height, mPaint);
            //内环
            RectF rectAn = new RectF(innerRingHeight, innerRingHeight, width * nowWidth / maxWidth - innerRingHeight, height-innerRingHeight);
            //绘制横向线性渐变
            LinearGradient linearGradient = new LinearGradient(0, 0, getMeasuredWidth(), 0,
                    new int[]{COLOR_TWO, COLOR_ONE}, null, Shader.TileMode.CLAMP);
            //设置内环的渐变颜色
            nowPaint.setShader(linearGradient);
            //绘制内矩形
            canvas.drawRoundRect(rectAn, height - innerRingHeight, height - innerRingHeight, nowPaint);
        }
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        invalidate();
    }

    public void setNowWidth(int nowWidth) {

        this.nowWidth = nowWidth;
        invalidate();
    }
}
