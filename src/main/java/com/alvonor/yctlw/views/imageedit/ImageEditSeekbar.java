/*
 * Draws a horizontal slider and turns touches into a progress value. A thumb bitmap runs along the
 * top, and a wedge-shaped track along the bottom grows from defaultHeight1 at the left to
 * defaultHeight2 at the right. The part left of moveX is opaque and the rest half-transparent.
 * Down and move events inside the width only update moveX and redraw. The listener hears only on
 * release, or when the finger leaves the width, with a value from 4 to 30.
 */
package com.alvonor.yctlw.views.imageedit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvonor.yctlw.R;

public class ImageEditSeekbar extends View {

    /**
     * Pixel x of the thumb and track split; onLayout replaces this start value whenever the layout
     * changes.
     */
    private float moveX = 100;//X坐标
    private float defaultHeight1;//默认高度1
    private float defaultHeight2;//默认高度2
    private float defaultBottom;
    private Bitmap bitmap;//图片
    private Paint paint;//画笔
    private float bitmapWidth;//图片宽度
    private OnSeekbarListener onSeekbarListener;//拖动监听器

    public ImageEditSeekbar(Context context) {
        this(context, null);
    }

    public ImageEditSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageEditSeekbar);
        // Styleable indexes 1, 2 and 0 fall back to 4, 26 and 8 pixels when the attribute is
        // absent.
        defaultHeight1 = typedArray.getDimension(1, 4);
        defaultHeight2 = typedArray.getDimension(2, 26);
        defaultBottom = typedArray.getDimension(0,8);
        typedArray.recycle();
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_seekbar);
        bitmapWidth = bitmap.getWidth();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(),R.color.background));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //滑动图
        if (moveX <= bitmapWidth) {
            canvas.drawBitmap(bitmap, 0, 0, new Paint());
        } else if (moveX >= getWidth() - bitmapWidth) {
            canvas.drawBitmap(bitmap, getWidth() - bitmapWidth, 0, new Paint());
        } else {
            canvas.drawBitmap(bitmap, moveX - bitmapWidth / 2, 0, new Paint());
        }

        //进度条
        float y = (defaultHeight2 - defaultHeight1) * moveX / getWidth() + defaultHeight1;
        // A quadrilateral from the left edge to moveX, whose top rises from defaultHeight1 to y
        // above the bottom margin.
        Path path = new Path();
        path.moveTo(0,getHeight()-defaultHeight1 -defaultBottom);
        path.lineTo(0,getHeight()-defaultBottom);
        path.lineTo(moveX, getHeight() - defaultBottom);
        path.lineTo(moveX, getHeight() - y - defaultBottom);
        path.close();
        paint.setAlpha(255);
        canvas.drawPath(path, paint);

        // Draws the remainder from moveX to the right edge, up to defaultHeight2, at half alpha.
        path.moveTo(moveX,getHeight()-defaultBottom);
        path.lineTo(getWidth(),getHeight()-defaultBottom);
        path.lineTo(getWidth(),getHeight() -defaultBottom -defaultHeight2);
        path.lineTo(moveX, getHeight() - y- defaultBottom);
        paint.setAlpha(128);
        canvas.drawPath(path, paint);

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (event.getX() >= 0 && event.getX() <= getWidth()) {
                    moveX = event.getX();
                    invalidate();
                    return true;
                }
                // 越界时按抬起处理并通知监听器
            case MotionEvent.ACTION_UP:
                // Clamps to 0..width so the reported progress stays within 4..30.
                moveX = Math.max(0, Math.min(event.getX(), getWidth()));

                invalidate();
                if (onSeekbarListener != null)
                    onSeekbarListener.onProgress(moveX * 26 / getWidth() + 4);


                break;
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Integer arithmetic before the float assignment: width 300 gives 1800 / 26 = 69, so
            // about progress 10.
            moveX = (right - left) *6/ 26;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);//请求不要拦截我的事件，我先处理
        return super.dispatchTouchEvent(ev);
    }

    //外部拖动监听接口
    public interface OnSeekbarListener {
        void onProgress(float progress);
    }

    public void setOnSeekbarListener(OnSeekbarListener onSeekbarListener) {
        this.onSeekbarListener = onSeekbarListener;
    }
}
