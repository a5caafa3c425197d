/*
 * Draws a playback timeline in two stacked rows and lets the user mark a repeat range on it, with
 * each row spanning 20 s across the full view width. A millisecond position maps to x as (ms /
 * 20000 mod 1) * width, and its 20 s block index (ms / 20000) decides which row it is drawn in.
 * setProgress and setRepeat store the state that onDraw paints, first with drawProgress and then
 * with drawRepeat, so the repeat marks lie over the playhead. Touches go through onTouchRepeat: a
 * short tap toggles repeat mode and, when turning it on, builds a range between the tapped spot
 * and the current progress, while a drag moves whichever handle isMoveBar finds under the finger.
 * Range changes made by touch reach the RepeatAreaChangedListener only on finger up.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.listener.RepeatAreaChangedListener;

/**
 * @Description: 复读区间控制视图，每行显示20s，超过20s的部分显示在下一行
 */
public class RepeatControllView2 extends View {

    private Paint orgCyclePaint;
    /**
     * Paint passed to drawBitmap for the playhead and both range handles.
     */
    private Paint whiteCyclePaint;
    private Paint progressLine1Paint; // 进度条线的paint
    private Paint progressLine2Paint; // 选择区间的线Paint
    private Paint timeTextPaint; // 选择区间分钟数的Paint
    private Paint selectedAreaPaint; // 选择区的整个矩形Paint

    private Paint progressBgPaint; // 进度条的底色Paint
    private Paint waveBgPaint; // 波形的底色Paint
    private Bitmap progressBar; // 进度条的小圆点图标

    /**
     * Pixel distance from setWaveOffset; on drag release, a start handle that maps to fewer pixels
     * of waveWidth than this is pushed forward to it.
     */
    private float leftHide; // 左边隐藏了多少距离
    /**
     * Range bounds in milliseconds; the defaults 12000 and 56000 fall in blocks 0 and 2, so a
     * first draw in repeat mode splits the range over both rows.
     */
    private float startProgress = 12*1000; // 初始值
    private float endProgress = 28*2*1000; // 初始值
    /**
     * Milliseconds; drawProgress rewrites it in repeat mode so it stays within
     * startProgress..endProgress, and the tap handler then reads that clamped value.
     */
    private int progress; // 当前播放进度
    private int duration; // 总时长

    /**
     * Pixel width treated as the whole duration when a drag distance is turned into milliseconds;
     * drawRepeat fills it with the view width if setWaveOffset has not set a positive value.
     */
    private float waveWidth;

    /**
     * Time of the last ACTION_DOWN, used by the under-200 ms tap test on ACTION_UP.
     */
    private long repeatTouchTime; // 判断点击时间
    /**
     * Finger position from the previous event, updated on every move, so each move adds only its
     * own step.
     */
    private float repeatTouchX; // 判断点击范围
    private float repeatTouchY; // 判断点击范围
    /**
     * Fixed at ACTION_DOWN so the tap test measures travel over the whole gesture.
     */
    private float repeatDownX; // 按下位置
    private float repeatDownY; // 按下位置
    /**
     * Recomputed on every move and read on ACTION_UP to decide whether a drag ended on a handle.
     */
    private boolean moveLeft; // 移动左边圆圈
    private boolean moveRight; // 移动右边圆圈
    private float cycleR; // 小圆圈R
    private int bgGap; // 背景之间的距离
    /**
     * Height of one row's band, recomputed in each onDraw.
     */
    private int waveHeight;
    private RepeatAreaChangedListener repeatListener;

    private boolean isRepeatMode = false;

    public RepeatControllView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Used only for the vertical position of the range time labels.
        cycleR = Utils.dp2px(context, 8); // 8dp
        bgGap = Utils.dp2px(context, 4);


        orgCyclePaint = new Paint();
        orgCyclePaint.setAntiAlias(true);
        int color = 0xfffd9a35;
        orgCyclePaint.setColor(color);

        whiteCyclePaint = new Paint();
        whiteCyclePaint.setAntiAlias(true);
        int color2 = 0xffffffff;
        whiteCyclePaint.setColor(color2);

        progressLine1Paint = new Paint();
        progressLine1Paint.setAntiAlias(true);
        int color3 = 0xffeeaa08;
        progressLine1Paint.setColor(color3);
        progressLine1Paint.setStrokeWidth(Utils.dp2px(context, 1));

        progressLine2Paint = new Paint();
        progressLine2Paint.setAntiAlias(true);
        int color4 = 0xffe3a26e;
        progressLine2Paint.setColor(color4);
        progressLine2Paint.setStrokeWidth(Utils.dp2px(context, 1));

        selectedAreaPaint = new Paint();
        selectedAreaPaint.setAntiAlias(true);
        int selectColor = 0x55ff7300;
        selectedAreaPaint.setColor(selectColor);


        timeTextPaint = new Paint();
        timeTextPaint.setAntiAlias(true);
        // A throwaway TextView turns 12 sp into pixels with the device's font scaling, and the
        // paint takes that pixel size.
        TextView date_text = new TextView(getContext());
        date_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeTextPaint.setTextSize(date_text.getTextSize());
        timeTextPaint.setColor(Color.WHITE);

        // 底色Paint
        progressBgPaint = new Paint();
        progressBgPaint.setAntiAlias(true);
        progressBgPaint.setColor(getResources().getColor(R.color.title_bar_bg_color));
        progressBgPaint.setStyle(Paint.Style.FILL);

        waveBgPaint = new Paint();
        waveBgPaint.setAntiAlias(true);
        waveBgPaint.setColor(0xffebebeb);
        waveBgPaint.setStyle(Paint.Style.FILL);

        // One bitmap serves for the playhead and both range handles, always drawn centered on its
        // x.
        progressBar = BitmapFactory.decodeResource(getResources(), R.drawable.progress_bar);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Two rows plus three bgGap strips share the padded height; e.g. height 200, bgGap 8, no
        // padding gives (200 - 24) / 2 = 88.
        waveHeight = (getHeight() - bgGap*3 - getPaddingBottom() - getPaddingTop()) / 2;

        // Order matters: the progress marks go down first so the range band and handles are
        // painted over them.
        drawProgress(canvas);

        drawRepeat(canvas);
    }

    private void drawProgress(Canvas canvas) {
        // Only in repeat mode; outside it the playhead follows progress unchanged.
        if (isRepeatMode && progress > endProgress) { // 如果播放超过了endProgress，那么强制设为endProgress
            progress = (int) endProgress;
        } else if (isRepeatMode && progress < startProgress) {
            progress = (int) startProgress;
        }

        if (duration > 0) {
            // Example: progress 45000 gives 2.25, mod 1 leaves 0.25, so the playhead sits a
            // quarter of the width in.
            float xProgress = (progress*1.0f/(20*1000)) % 1 * getWidth(); // 多余的划走
            int p = progress / (20*1000);
            int d = duration / (20*1000);
            float topHeight2;
            // Past the first 20 s, the current block is drawn in the bottom row (the start block of
            // a range split over two rows stays on top) and the top row is filled completely.
            if (p > 0) {
                // Applies only when the range starts and ends in different blocks. With start
                // 12000 and end 56000 the end block starts at 40000, so progress 30000 is drawn on
                // top and 45000 below.
                if (isRepeatMode && (int) startProgress/(20*1000) != (int) endProgress/(20*1000)) {
                    // 先播放上半部分，后播放下半部分
                    if (progress < (int) endProgress/(20*1000)*(20*1000)) {
                        topHeight2 = getPaddingTop();
                    } else {
                        topHeight2 = waveHeight + bgGap + getPaddingTop();
                    }
                } else {
                    topHeight2 = waveHeight + bgGap + getPaddingTop();
                }

                // 画第一行的进度底色（整行）
                canvas.drawRect(0, getPaddingTop(), getWidth(), bgGap + getPaddingTop(), progressBgPaint);
            } else {
                topHeight2 = getPaddingTop();
            }

            // 画进度条
            canvas.drawLine(xProgress, topHeight2, xProgress, (waveHeight + bgGap*2) + topHeight2, progressLine1Paint);
            // 画小圆圈
            canvas.drawBitmap(progressBar, xProgress-progressBar.getWidth()/2, topHeight2+bgGap+waveHeight/2 - progressBar.getHeight()/2, whiteCyclePaint);

            // 画progressBar前面的底色
            canvas.drawRect(0, topHeight2, xProgress, topHeight2 + bgGap, progressBgPaint);
        }
    }

    private void drawRepeat(Canvas canvas) {

        // Filled lazily here because the view width is only known once layout has run.
        if (waveWidth<=0) {
            waveWidth = getWidth();
        }

        // Nothing is drawn outside repeat mode or before a positive duration arrives.
        if (isRepeatMode && duration > 0) {
            // 起点
            float xLeftProgress = (startProgress*1.0f/(20*1000)) % 1 * getWidth();
            // 终点
            float xRightProgress = (endProgress*1.0f/(20*1000)) % 1 * getWidth();


            // Block indexes of the two handles; when they are equal the whole range fits in one
            // row, otherwise it is split across both rows.
            int pLeft = (int) startProgress / (20*1000);
            int pRight = (int) endProgress / (20*1000);
            int d = duration / (20*1000);


            // The top row's band runs from below its bgGap strip down one waveHeight; topHeight3
            // is the band's bottom edge.
            float topHeight2 = getPaddingTop() + (bgGap);
            float topHeight3 = getPaddingTop() + (waveHeight + bgGap);
            if (pLeft == pRight) {
                // A range lying wholly in a block after the first is drawn in the bottom row.
                if (pLeft > 0) {
                    topHeight2 = waveHeight+bgGap*2;
                    topHeight3 = waveHeight + topHeight2;
                    // 第一行的底色（整行）
                    canvas.drawRect(0, getPaddingTop(), getWidth(), bgGap, waveBgPaint);
                    // 第二行的底色（灰色）
                    canvas.drawRect(0, getPaddingTop()+waveHeight + bgGap, xLeftProgress, getPaddingTop() + (waveHeight + bgGap*2), waveBgPaint);
                } else {
                    // 第一行的底色（灰色）
                    canvas.drawRect(0, getPaddingTop(), xLeftProgress, bgGap, waveBgPaint);
                }
                // 选择区间的矩形块
                canvas.drawRect(xLeftProgress, topHeight2, xRightProgress, topHeight3, selectedAreaPaint);
                // 左边竖线
                canvas.drawLine(xLeftProgress, topHeight2-bgGap, xLeftProgress, topHeight3+bgGap, progressLine2Paint);

                // 右边竖线
                canvas.drawLine(xRightProgress, topHeight2-bgGap, xRightProgress, topHeight3+bgGap, progressLine2Paint);

                // 左边的圆圈
                canvas.drawBitmap(progressBar, xLeftProgress-progressBar.getWidth()/2, topHeight2+waveHeight/2 - progressBar.getHeight()/2, whiteCyclePaint);
                // 右边的圆圈
                canvas.drawBitmap(progressBar, xRightProgress-progressBar.getWidth()/2, topHeight2+waveHeight/2 - progressBar.getHeight()/2, whiteCyclePaint);
            } else {
                // 第一行
                canvas.drawRect(0, getPaddingTop(), xLeftProgress, getPaddingTop() + bgGap, waveBgPaint);
                // 起点的选择框
                canvas.drawRect(xLeftProgress, topHeight2, getWidth(), topHeight3, selectedAreaPaint);
                // 起点的竖线
                canvas.drawLine(xLeftProgress, topHeight2-bgGap, xLeftProgress, topHeight3+bgGap, progressLine2Paint);
                // 起点的圆圈
                canvas.drawBitmap(progressBar, xLeftProgress-progressBar.getWidth()/2, topHeight2+waveHeight/2 - progressBar.getHeight()/2, whiteCyclePaint);

                // 第二行
                topHeight2 = (waveHeight + bgGap) + topHeight2;
                // Both band edges move down one row (waveHeight + bgGap). With the defaults, the
                // top band runs from 0.6 of the width to the right edge and the bottom band from 0
                // to 0.8 of the width.
                topHeight3 = (waveHeight + bgGap) + topHeight3;
                // 终点的选择框
                canvas.drawRect(0, topHeight2, xRightProgress, topHeight3, selectedAreaPaint);
                // 终点的竖线
                canvas.drawLine(xRightProgress, topHeight2-bgGap, xRightProgress, topHeight3+bgGap, progressLine2Paint);
                // 终点的圆圈
                canvas.drawBitmap(progressBar, xRightProgress-progressBar.getWidth()/2, topHeight2+waveHeight/2 - progressBar.getHeight()/2, whiteCyclePaint);
            }
        }
    }

    /**
     * Places the start label left of its x and the end label right of its x. Each label flips to
     * the other side when it would run past the view edge, and the end label drops one line when
     * the labels could collide.
     */
    private void drawTimeText(Canvas canvas, float start, float end) {
        String time = caculateTimeFormat((int)startProgress);
        float timeTextHeight = timeTextPaint.measureText("H");
        float textWidth = timeTextPaint.measureText(time);
        float startSeparation = 5;
        float timeStartX = start - textWidth - startSeparation; // 时间显示在起点左边
        float timeStartY = timeTextHeight*1.5f + cycleR * 2;
        boolean isOverlapping = false;
        // The start label would begin closer than 5 px to the left edge, so it moves right of the
        // start line.
        if (timeStartX < startSeparation) { // 左边空间不够，显示在起点右边
            timeStartX = start + startSeparation;
            if (end-start < textWidth + startSeparation) {
                System.out.println("左边重叠了");
                isOverlapping = true;
            }
        }
        canvas.drawText(time, timeStartX, timeStartY, timeTextPaint);

        time = caculateTimeFormat((int) endProgress);
        textWidth = timeTextPaint.measureText(time);
        startSeparation = 5;
        timeStartY = timeTextHeight*1.5f + cycleR * 2;
        timeStartX = end + startSeparation ; // 时间显示在终点右边
        // The end label would run past the right edge, so it moves left of the end line.
        if ((timeStartX + textWidth + startSeparation) > getWidth()) {
            timeStartX = end - textWidth - startSeparation ; // 右边空间不够，显示在终点左边
            if (end-start < textWidth + startSeparation) { // 和上面的效果一样
                isOverlapping = true;
            }
        }
        if (isOverlapping) {
            timeStartY += (startSeparation + timeTextHeight) ; // 如果重叠了那么就往下错开
        }
        canvas.drawText(time, timeStartX, timeStartY, timeTextPaint);
    }

    /**
     * 返回mm:ss这样的格式，如果是51分33秒，不用显示H
     * @param time 毫秒
     */
    private String caculateTimeFormat(int time) {
        // Whole seconds, with the milliseconds dropped; e.g. 93500 gives 93 s, which is shown as
        // "1:33", and 3093000 gives "51:33".
        int erjiu = (time / 1000);
        return (erjiu / 60) + ":" + ((erjiu % 60 < 10 ? "0" : "") + (erjiu % 60));
    }

    /**
     * Values are stored as given, with no ordering, clamping or listener call.
     */
    public void setRepeat(boolean isRepeatMode, int leftProgress, int rightProgrss) {
        startProgress = leftProgress;
        endProgress = rightProgrss;
        this.isRepeatMode = isRepeatMode;
        invalidate();
    }

    public RepeatAreaChangedListener getRepeatListener() {
        return repeatListener;
    }

    public void setRepeatListener(RepeatAreaChangedListener repeatListener) {
        this.repeatListener = repeatListener;
    }

    /**
     * A duration of zero or less keeps both the playhead and the range from being drawn.
     */
    public void setProgress(int currentPosition, int duration) {
        this.progress = currentPosition;
        this.duration = duration;
        invalidate();
    }

    /**
     * Sets the pixel width used for drag-to-milliseconds conversion and the minimum pixel offset
     * used on drag release.
     */
    public void setWaveOffset(float offset, float sepOffset) {
        waveWidth = offset;
        leftHide = sepOffset;
        invalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onTouchRepeat returns true only for ACTION_DOWN, which makes the view the target for the
        // rest of the gesture; moves and ups also reach super.
        if (onTouchRepeat(event)) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 方法说明：设置重复听的开始时间
     */
    private boolean onTouchRepeat(MotionEvent event) {
        // Both the moving and the fixed reference points start at the press position.
        if (event.getAction()==MotionEvent.ACTION_DOWN) {
            repeatTouchTime = System.currentTimeMillis();
            repeatTouchX = event.getX();
            repeatTouchY = event.getY();
            repeatDownX = repeatTouchX;
            repeatDownY = repeatTouchY;

            return true;
        } else if (event.getAction()==MotionEvent.ACTION_MOVE) {

            if (isRepeatMode && duration > 0) {
                // Tested at the previous finger position; when both handles qualify, only the
                // start handle moves.
                moveLeft = isMoveBar(startProgress, repeatTouchX, repeatTouchY);
                moveRight = isMoveBar(endProgress, repeatTouchX, repeatTouchY);

                if (moveLeft) {
                    // The pixel step is scaled by the whole duration; e.g. waveWidth 1000 and
                    // duration 120000 turn a 10 px step into 1200 ms.
                    startProgress += (event.getX()-repeatTouchX) / (waveWidth) * duration;
                    invalidate();
                } else if (moveRight) {
                    endProgress += (event.getX()-repeatTouchX) / (waveWidth) * duration;
                    invalidate();
                }

            }
            // Updated even when no handle moves, so the next hit test uses the latest finger
            // position.
            repeatTouchX = event.getX();
            repeatTouchY = event.getY();
        } else if (event.getAction()==MotionEvent.ACTION_UP) {
            // A tap is under 200 ms with less than 20 px of travel on each axis, compared as
            // squares. The travel counts from the DOWN point.
            if ((System.currentTimeMillis()-repeatTouchTime)<200
                    && (Math.pow((event.getX()-repeatDownX), 2) < Math.pow((20), 2))
                    && (Math.pow((event.getY()-repeatDownY), 2) < Math.pow((20), 2))) { // 判断点击
                System.out.println("is click touch!!!!!!!!!!!!");
                // 点击切换重复播放模式
                if (isRepeatMode) {
                    // Turning repeat off keeps the old range, and the listener receives it with
                    // false.
                    this.isRepeatMode = !isRepeatMode;
                } else {
                    this.isRepeatMode = !isRepeatMode;
                    // The current progress becomes one end of the new range, and the tapped spot
                    // the other.
                    int endP = progress;
                    float startP = endP;

                    // If waveWidth is still zero or less, the range keeps its previous values.
                    if (waveWidth > 0) {
                        int nowP = progress / (20*1000);
                        int d = duration / (20*1000);
                        // The upper half shows the block before progress's block, or block 0 while
                        // progress is under 20 s; the lower half shows progress's block, or block
                        // 1.
                        if (event.getY() < getHeight()/2) {
                            if (nowP > 0) {
                                // Example: progress 45000 (block 2) and a tap in the upper half at
                                // mid-width give 10000 + 20000 = 30000, so the range becomes
                                // 30000..45000.
                                startP = (event.getX()/(getWidth())) * (20*1000) + (nowP-1)*(20*1000);
                            } else {
                                startP = (event.getX()/(getWidth())) * (20*1000) + (nowP)*(20*1000);
                            }
                        } else {
                            if (nowP > 0) {
                                startP = (event.getX()/(getWidth())) * (20*1000) + (nowP)*(20*1000);
                            } else {
                                startP = (event.getX()/(getWidth())) * (20*1000) + (nowP+1)*(20*1000);
                            }
                        }

                        // The tap may fall before or after progress, so the ends are ordered here.
                        startProgress = endP < startP ? endP : startP;
                        endProgress = endP > startP ? endP : startP;

                        // Keeps the tapped end inside 0..duration.
                        if (startProgress < 0) {
                            startProgress = 0;
                        }
                        if (endProgress > duration) {
                            endProgress = duration;
                        }
                    }
                }
                this.invalidate();

                if (repeatListener != null) {
                    repeatListener.onChanged(isRepeatMode, startProgress, endProgress);
                }
            } else if (isRepeatMode &&(moveLeft||moveRight)) { // 拖动改变重复的边距
                moveLeft = false;
                moveRight = false;

                // A handle dragged past the other swaps the two ends, keeping start at or below
                // end.
                if (startProgress > endProgress) { // 变换大小
                    float ps = startProgress;
                    startProgress = endProgress;
                    endProgress = ps;
                }

                // Without a duration the pixel test below is skipped and start resets to 0.
                if (duration <= 0) {
                    startProgress = 0;
                } else if (startProgress/(float) duration * (waveWidth) < leftHide) {
                    startProgress = leftHide / waveWidth*duration;
                }
                if (endProgress > duration) {
                    endProgress = duration;
                }

                if (repeatListener != null) {
                    repeatListener.onChanged(true, startProgress, endProgress);
                }
            }
        }

        // Moves and ups return false, so onTouchEvent also hands them to super.
        return false;
    }

    /**
     * 方法说明：判断移动条
     */
    private boolean isMoveBar(float startProgress, float fingerX, float fingerY) {
        // The finger counts as on the handle when it is strictly within 30 px of the handle's x on
        // either side.
        int softTouchRange = 30; // 有效触摸灵敏范围
        int starFlag = (int) startProgress / (20*1000); // 记录标记的位置，代表第几段
        boolean staneLevelDouble = false;
        // The row split uses half the full view height, padding included.
        float moveY = getHeight()/2;
        // 标记在当前行中的横坐标
        float moveStarFlagStartX = (startProgress*1.0f/(20*1000)) % 1 * getWidth();
        staneLevelDouble = (fingerX + softTouchRange > moveStarFlagStartX) && (fingerX - softTouchRange < moveStarFlagStartX);
        // The handle's 20 s block decides its row: the block of getFirstIndex, or the start block
        // of a range split over two rows, is drawn on top, so the finger must be in the upper
        // half. Any other block needs the lower half.
        if (starFlag == getFirstIndex()
                || (starFlag == (int) this.startProgress / (20*1000)
                    && starFlag != (int) endProgress / (20*1000))) { // 判断起点位置 第一排
            // 上半部还是下半部？
            return staneLevelDouble && fingerY < moveY;
        } else {
            return staneLevelDouble && fingerY > moveY;
        }
    }

    /**
     * Block shown in the top row: 0 while progress is under 20 s, else the block before
     * progress's; e.g. progress 45000 gives 1. The result is never negative.
     */
    private int getFirstIndex() {
        int starPStartFlag = progress / (20*1000);
        return starPStartFlag == 0
                ? 0 : (starPStartFlag > 0 ? (starPStartFlag-1) : 0);
    }
}
