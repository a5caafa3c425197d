/*
 * A SeekBar that selects a sub-range. Two fixed vertical lines mark the range first given. Two
 * draggable thumb bitmaps mark the chosen range, and each has a time label showing startTime plus
 * its progress as formatted by Utils.playTime. Callers set the range with
 * setStartProgressAndEndProgress and read the result through the three getters. On ACTION_DOWN a
 * tap picks a handle by its side of the range midpoint, ACTION_MOVE drags that handle, and
 * ACTION_UP releases it. A change that would bring the handles closer than 500 progress units is
 * ignored.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;

/**
 * 新增 选取范围 进度条一
 */

public class QuestionSeekBar extends SeekBar {
    private Paint vLinePaint;

    /**
     * moveStartProgress and moveEndProgress are the draggable handle positions; startProgress and
     * endProgress stay at the values last passed in and are drawn as the fixed marker lines.
     */
    private long moveStartProgress;
    private long moveEndProgress;
    /**
     * 0 means no handle is being dragged, 1 the start handle, 2 the end handle; set on ACTION_DOWN
     * and cleared on ACTION_UP.
     */
    private int moveType;
    private Paint timePaint;
    private Bitmap progressBar;
    private long startTime;
    private long startProgress;
    private long endProgress;

    public QuestionSeekBar(Context context) {
        this(context, null);
    }

    public QuestionSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        vLinePaint = new Paint();
        vLinePaint.setAntiAlias(true);
        vLinePaint.setColor(ContextCompat.getColor(context,R.color.mainColor));
        vLinePaint.setStrokeWidth(6f);

        timePaint = new Paint();
        timePaint.setAntiAlias(true);
        timePaint.setColor(ContextCompat.getColor(context,R.color.gray_333333));
        timePaint.setStrokeWidth(12f);
        timePaint.setTextSize(26f);
        progressBar = BitmapFactory.decodeResource(getResources(), R.drawable.progress_bar);

    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        //画背景线   顶部  中间 左边是起始 右边是结束
        canvas.drawLine(startProgress * this.getWidth() / getMax(), this.getHeight() / 4, startProgress* this.getWidth() / getMax(), this.getHeight() / 4 * 3, vLinePaint);
        canvas.drawLine(endProgress * this.getWidth() / getMax(), this.getHeight() / 4, endProgress * this.getWidth() / getMax(), this.getHeight() / 4 * 3, vLinePaint);
        // Each thumb bitmap is centered both horizontally on its handle's x and vertically in the
        // view.
        canvas.drawBitmap(progressBar, moveStartProgress * this.getWidth() / getMax() - progressBar.getWidth() / 2, this.getHeight() / 2 - progressBar.getHeight() / 2, vLinePaint);
        canvas.drawBitmap(progressBar, moveEndProgress * this.getWidth() / getMax() - progressBar.getWidth() / 2, this.getHeight() / 2 - progressBar.getHeight() / 2, vLinePaint);

        // The start label sits to the right of its thumb with its baseline at the bitmap's bottom
        // edge. The end label is measured so its right edge lies one bitmap width left of the end
        // thumb, with its baseline at the bitmap's top edge, which puts the two labels on opposite
        // sides and at different heights.
        canvas.drawText(Utils.playTime(moveStartProgress + startTime, 1), moveStartProgress * this.getWidth() / getMax() + progressBar.getWidth(), this.getHeight() / 2 + progressBar.getHeight() / 2, timePaint);
        String endTimeStr = Utils.playTime(moveEndProgress + startTime, 1);
        float length = timePaint.measureText(endTimeStr);
        canvas.drawText(endTimeStr, moveEndProgress * this.getWidth() / getMax() - length - progressBar.getWidth(), this.getHeight() / 2 - progressBar.getHeight() / 2, timePaint);
        canvas.restore();
    }

    //设置起止进度和起始时间
    public void setStartProgressAndEndProgress(long startProgress, long endProgress, long startTime) {
        // Handles and fixed markers begin at the same positions; startTime is added to handle
        // progress only when building the labels.
        this.moveStartProgress = startProgress;
        this.startProgress = startProgress;
        this.moveEndProgress = endProgress;
        this.endProgress = endProgress;
        this.startTime = startTime;
        refresh();
    }

    private void refresh() {
        this.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {  // 点击
            // Despite its name this is the pixel x of the range midpoint: start 1000, end 5000,
            // max 6000 and width 600 give 3000 * 600 / 6000 = 300, so a tap at x = 450 (progress
            // 4500) goes to the end handle.
            long currentProgress = (moveStartProgress + (moveEndProgress - moveStartProgress) / 2) * getWidth() / getMax();
            float interX = event.getX();
            long clickProgress = (long) (getMax() * interX / getWidth());
            if (interX > currentProgress) {
                //右边
                //与起点的距离不能小于500ms
                if (clickProgress - moveStartProgress < 500) {
                    return true;
                }
                moveEndProgress = clickProgress;
                moveType = 2;
                refresh();
            } else {
                //左边
                if (moveEndProgress - clickProgress < 500) {
                    return true;
                }
                moveStartProgress = clickProgress;
                // Only the start handle drives the SeekBar's own progress; the end handle lives
                // only in moveEndProgress.
                this.setProgress((int) moveStartProgress);
                moveType = 1;
                refresh();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {  //移动
            float interX = event.getX();
            // Moves within one bitmap width of either edge are ignored, so a handle stops short of
            // the ends while the finger keeps moving.
            if (interX - progressBar.getWidth() <= 0 || progressBar.getWidth() + interX >= getWidth()) {

            } else {

                long clickProgress = (long) (interX * getMax() / getWidth());

                if (moveType == 1 && moveEndProgress - clickProgress < 500) {

                } else if (moveType == 2 && clickProgress - moveStartProgress < 500) {

                } else if (moveType == 1) {
                    moveStartProgress = clickProgress;
                    this.setProgress((int) moveStartProgress);
                    refresh();
                } else if (moveType == 2) {
                    moveEndProgress = clickProgress;
                    refresh();
                }

            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) { // 松开
            moveType = 0;
        }
        // Every event is consumed and super is never called, so SeekBar's own thumb dragging does
        // not run.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Stops parent views such as scroll containers from taking over the gesture partway
        // through a drag.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }


    public long getMoveStartProgress() {
        return moveStartProgress;
    }

    public long getMoveEndProgress() {
        return moveEndProgress;
    }

    public long getStartTime() {
        return startTime;
    }


}
