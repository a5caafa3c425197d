/*
 * Draws a round gauge: a translucent filled circle, centred text, and water that fills the circle
 * up to a level given as a fraction of its height. The water is a filled circular segment below
 * the waterline plus vertical lines whose tops follow a sine wave, clipped to the circle. While
 * started, a Handler redraws every 60 ms and each draw advances wavePhase by one, which scrolls
 * the wave sideways. startWave and stopWave switch that loop on and off; attaching the view
 * resumes it and detaching cancels pending frames. The circle takes both its centre and its radius
 * from the width.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;

/**
 * 类功能：实现水波效果的View
 */
public class WaterWaveView extends View {
    /**
     * Each phase step shifts the wave by this fraction of the width; the sine period equals the
     * width, so one full cycle passes about every 30 frames, roughly 1.8 s at 60 ms a frame.
     */
    private final float waveFrequency = 0.033f;
    private Paint mRingPaint;//圆环画笔
    private int mRingColor = Color.WHITE;//圆环颜色
    private Path mPath;
    private Paint mWavePaint;
    private int mAlpha = 60;
    /**
     * The sine's centre line sits one amplitude above the waterline, so troughs touch it and
     * crests rise up to twice this value above it.
     */
    private float mAmplitude = 10;//振幅
    private int mScreenWidth;//控件宽度
    private int mScreenHeight;//控件高度
    /**
     * Not clamped: at 0 no water is drawn and the wave is skipped, at 1 the whole disc is filled,
     * and a value outside 0 to 1 pushes the asin ratio past 1.
     */
    private float mWaterLevel = 0.5f;//(设置最大为1 最小为0) .5代表0.5个屏幕位置添加 数字越大水位越高
    private int mWaveStartColor = Color.WHITE;
    private int mWaveEndColor = Color.WHITE;
    private Context mContext;
    private long wavePhase = 0;
    private boolean mStarted = false;
    private Handler mHandler;
    private int waveTextColor;
    private float waveTextSize;
    private String text = "-";
    private Paint mTextPaint;
    private static final int mRingSTROKEWidth = 15;//圆环宽度
    /**
     * Takes effect on the next draw, because this setter does not invalidate.
     */
    public void setmWaterLevel(float mWaterLevel) {
        this.mWaterLevel = mWaterLevel;
    }
    public WaterWaveView(Context context) {
        super(context);
        mContext = context;
        init(mContext);
    }
    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Only this constructor reads the styled attributes; the other two keep the field initial
        // values.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WaterWaveView);
        mWaveStartColor =ta.getColor(R.styleable.WaterWaveView_water_wave_start_color, Color.WHITE);
        mWaveEndColor =ta.getColor(R.styleable.WaterWaveView_water_wave_end_color, Color.WHITE);
        mRingColor =ta.getColor(R.styleable.WaterWaveView_water_ring_color, Color.WHITE);
        waveTextColor =ta.getColor(R.styleable.WaterWaveView_water_wave_text_color, Color.WHITE);
        waveTextSize =ta.getDimension(R.styleable.WaterWaveView_water_wave_text_size, 36);
        ta.recycle();
        init(mContext);
    }

    public WaterWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(mContext);
    }

    private void init(Context context) {
        mRingPaint = new Paint();
        mRingPaint.setColor(mRingColor);
        // setColor also replaces the alpha, so setAlpha must come after it.
        mRingPaint.setAlpha(mAlpha);
        mRingPaint.setStyle(Paint.Style.FILL);
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStrokeWidth(mRingSTROKEWidth);
        mWavePaint = new Paint();
        mWavePaint.setStrokeWidth(1);
        mWavePaint.setColor(mWaveStartColor);
        mWavePaint.setAlpha(mAlpha);
        mPath = new Path();
        //初始化文字画笔
        mTextPaint = new Paint();
        mTextPaint.setStrokeWidth(1);
        mTextPaint.setColor(waveTextColor);
        mTextPaint.setTextSize(waveTextSize);

        // Message 0 drives the animation: each one redraws and, while mStarted is set, posts the
        // next in 60 ms, about 16 frames a second. Clearing mStarted ends the chain after at most
        // one more redraw.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    invalidate();
                    if (mStarted) {
                        mHandler.sendEmptyMessageDelayed(0, 60);
                    }
                }
            }
        };
    }

    private int measure(int measureSpec, boolean isWidth) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight();
            result += padding;
            if (mode == MeasureSpec.AT_MOST) {
                if (isWidth) {
                    result = Math.max(result, size);
                } else {
                    result = Math.min(result, size);
                }
            }
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mScreenWidth = w;
        mScreenHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        //画一个背景圆
        canvas.drawCircle(width / 2, width / 2, width/2, mRingPaint);

        //获取圆心到y方向交点的坐标   弧线的起点与终点角度
        float difY = Math.abs(mScreenWidth * mWaterLevel - mScreenWidth / 2);
        // Half-angle of the arc's gap in degrees; for a 200 pixel view at level 0.75, difY = |150
        // - 100| = 50 and radian = asin(50 / 100) = 30.
        float radian = (float) (Math.asin(difY / (mScreenWidth / 2)) * 180 / Math.PI);
        //sweepAngle 弧线大小
        float sweepAngle;
        float startAngle;
        //startAngle 绘制时起始的角度(如果 > 0.5 代表从上方， 反之从下方开始)
        if (mWaterLevel > 0.5) {
            // 从上方 起始角度
            sweepAngle = radian * 2 + 180;
            startAngle = 360 - radian;
        } else {
            // 从下方 起始角度
            sweepAngle = 180 - radian * 2;
            startAngle = radian;
        }

        Rect bound = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), bound);

        int textWidth = bound.width();//获取文字宽度
        int textHeight = bound.height();//获取文字高度
        // 绘制字体
        canvas.drawText(text, width / 2 - textWidth / 2, height / 2 + textHeight / 2, mTextPaint);

        // While stopped or before the first layout, only the still segment is drawn and the phase
        // does not advance.
        if (!mStarted || mScreenWidth == 0 || mScreenHeight == 0 || mWaterLevel == 0) {
            canvas.drawArc(new RectF(0, 0, mScreenWidth, mScreenHeight), startAngle, sweepAngle, false, mWavePaint);
            return;
        }

        //画笔画出弧线 指定范围 起始位置 角度弧度
        canvas.drawArc(new RectF(0, 0, mScreenWidth, mScreenHeight), startAngle, sweepAngle, false, mWavePaint);

        // Keeps the counter bounded, which also keeps it within int range for onSaveInstanceState.
        if (wavePhase >= 8388607L) {
            wavePhase = 0;
        }

        //波浪滚动效果
        wavePhase += 1;
        float mOffsetY = mScreenHeight * (1 - mWaterLevel) - mAmplitude;
        double sqrt = Math.sqrt(mScreenWidth * mScreenWidth / 4 - difY * difY);
        float wave = (float) sqrt;
        // wave is half the chord at the waterline and OffsetX its left end: at level 0.75 in a 200
        // pixel view, wave is about 86.6 and the columns run from about 13.4 to 186.6.
        float OffsetX = mScreenWidth / 2 - wave;
        // 水面填充的下边界
        float fillBottom = mOffsetY + mAmplitude;
        mPath.reset();

        float start;
        float end;
        //(大于0.5水位) ? 从中心点 - 半径内  : 0 - 宽度
        if (mWaterLevel > 0.5) {
            start = OffsetX;
            end = wave * 2 + OffsetX;
        } else {
            //由上至下滚动  与之前的滚动方向相反
            start = 0;
            end = width;
        }

        // Vertical gradient from the start colour at the top to the end colour at y equal to the
        // width; it stays on the paint for later frames, including the still arc.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0,
                width, new int[]{mWaveStartColor, mWaveEndColor}, null,
                Shader.TileMode.CLAMP);

        mWavePaint.setShader(linearGradient);
        canvas.save();
        for (float i = start; i < end; i++) {
            int startHeight;
            float startX;
            float startY;
            float drawY;
            startHeight = mScreenHeight;

            //x代表当前的x坐标  wavePhase没移动一次，波形移动一次 + waveFrequency为频率比例
            startX = i + wavePhase * width * waveFrequency;
            startY = (float) (mOffsetY - mAmplitude * Math.sin(2 * Math.PI * startX / width));

            // Half the circle's vertical extent at column i, so the circle's top edge is at
            // height/2 - wave and its bottom edge at height/2 + wave.
            sqrt = Math.sqrt(startHeight * startHeight / 4 - (startHeight / 2 - i) * (startHeight / 2 - i));
            wave = (float) sqrt;
            if (mWaterLevel > 0.5) {
                //1、圆内： 超出的点剪裁   2、圆外(开始scaleX== width / 2 - wave)  满液体
                if (startY < mScreenHeight / 2 - wave) {
                    startY = mScreenHeight / 2 - wave;
                }
                //当前位置纵向填充颜色
                drawY = fillBottom;

                canvas.drawLine(i, startY, i, drawY, mWavePaint);
            } else {
                //当由低于圆顶至 > 圆顶(在圆内) 剪裁操作
                if (startY < mScreenHeight / 2 + wave) {
                    //如果波动y值 > 水位时，填充至最高点  否则填充水位
                    if (fillBottom > mScreenHeight / 2 + wave) {
                        drawY = mScreenHeight / 2 + wave;
                    } else {
                        drawY = fillBottom;
                    }
                    //画垂直线  达到剪裁效果
                    canvas.drawLine(i, startY, i, drawY, mWavePaint);
                }
            }
        }
        canvas.restore();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // Only the phase is saved; the started flag, level and text are not restored.
        savedState.progress = (int) wavePhase;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        wavePhase = savedState.progress;
    }

    static class SavedState extends BaseSavedState {
        int progress;
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel parcel) {
            super(parcel);
            progress = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(progress);

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        if (mStarted) {
            // Removing pending frames first stops a second message chain from starting.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // mStarted stays set, so attaching again resumes the animation.
        mHandler.removeMessages(0);
    }

    public void startWave(){
        // The guard stops a second message chain from starting; the phase restarts at zero.
        if (!mStarted) {
            wavePhase = 0;
            mStarted = true;
            mHandler.sendEmptyMessage(0);
        }
    }

    public void stopWave(){
        // Resetting the phase makes the next start begin at the same wave position.
        if (mStarted) {
            wavePhase = 0;
            mStarted = false;
            mHandler.removeMessages(0);
        }
    }

    public void setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            // The text must parse as a float, or Float.valueOf throws NumberFormatException; null
            // or empty input keeps the current text, which starts as "-".
            float num = Float.valueOf(text);
            text = Utils.getKAndWNum(num);
            this.text = text;
        }
    }
}
