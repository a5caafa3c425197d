/*
 * Shows a bitmap scaled to fit the view and records drawings and text stickers as Mark objects in
 * the bitmap's own pixel coordinates. matrix maps bitmap to view and inverse maps touches back,
 * and both are recomputed whenever the bitmap or the view size changes. A down event starts a Mark
 * in the current mode, move events extend it and up or cancel ends it. onDraw applies matrix and
 * then draws the bitmap and every Mark, while saveBitmap draws the same Marks onto a full-size
 * copy without any matrix.
 */
package com.alvonor.yctlw.views.imageedit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvonor.yctlw.views.imageedit.core.IMGMode;
import com.alvonor.yctlw.views.imageedit.core.IMGText;

import java.util.ArrayList;
import java.util.List;

/**
 * Image editor: shows a picture fitted into the view and lets the user draw on it with the pen
 * of the current mode (free lines, rectangles, arrows) and put text stickers on it. Every mark is
 * kept in the picture's own coordinates, so undoMode removes the last one and saveBitmap draws
 * them all onto a copy of the picture at full size. A touch on the picture is told to
 * OnDownListener.onDown(-1).
 */
public class IMGView extends View {

    /**
     * While null, nothing is drawn, touches are refused and saveBitmap returns null.
     */
    private Bitmap bitmap;

    private IMGMode mode = IMGMode.NONE;

    private float penWidth = 8;

    private int penColor = Color.RED;

    /**
     * Drawing order and undo order: lines, shapes and stickers share this one list, so undo
     * removes whichever came last.
     */
    private final List<Mark> marks = new ArrayList<>();

    /**
     * The mark being dragged, which is also the last entry of marks; null between gestures.
     */
    private Mark current;

    private OnDownListener onDownListener;

    /**
     * Picture to view, and back.
     */
    private final Matrix matrix = new Matrix();

    private final Matrix inverse = new Matrix();

    /**
     * Shared by all marks; Mark.draw sets colour and style on every call, so no mark depends on
     * the one drawn before it.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IMGView(Context context) {
        super(context);
    }

    public IMGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Old marks are in the old picture's coordinates and would land in the wrong place on a
        // new one.
        marks.clear();
        updateMatrix();
        invalidate();
    }

    public void setMode(IMGMode mode) {
        this.mode = mode;
    }

    public void setPenWidth(float penWidth) {
        this.penWidth = penWidth;
    }

    /**
     * colorRes is a colour resource.
     */
    public void setPenColor(int colorRes) {
        // The colour is resolved here, once; marks already made keep their own colour, and only
        // later strokes use the new one.
        this.penColor = ContextCompat.getColor(getContext(), colorRes);
    }

    /**
     * Removes the last mark.
     */
    public void undoMode() {
        // An empty list is left alone, so extra undo calls do nothing.
        if (!marks.isEmpty()) {
            marks.remove(marks.size() - 1);
            invalidate();
        }
    }

    /**
     * Puts a text sticker in the middle of the picture; later ones go a line lower.
     */
    public void addStickerText(IMGText text) {
        if (bitmap == null || text == null) {
            return;
        }
        // The text size is a twentieth of the longer side, so it looks the same relative to any
        // picture; a 1000×800 bitmap gives 50 px text.
        Mark mark = new Mark(IMGMode.NONE, text.getColor(), Math.max(bitmap.getWidth(), bitmap.getHeight()) / 20f);
        mark.text = text.getText();
        int stickers = 0;
        for (Mark m : marks) {
            if (m.text != null) {
                stickers++;
            }
        }
        // Each existing sticker pushes the new one 1.5 text heights lower; with 50 px text and two
        // stickers already placed, the new one sits 150 px below the centre.
        mark.start.set(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f + stickers * mark.width * 1.5f);
        marks.add(mark);
        invalidate();
    }

    /**
     * The picture with all marks, at its own size.
     */
    public Bitmap saveBitmap() {
        if (bitmap == null) {
            return null;
        }
        // A mutable ARGB_8888 copy, so the Canvas can draw on it and the displayed bitmap keeps no
        // marks.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (Mark mark : marks) {
            // No matrix is applied, because marks are stored in bitmap pixels and come out at full
            // resolution.
            mark.draw(canvas, paint);
        }
        return result;
    }

    public void setOnDownListener(OnDownListener onDownListener) {
        this.onDownListener = onDownListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        // Without a bitmap or a measured size the matrix stays identity, and so does its inverse.
        matrix.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            // CENTER keeps the aspect ratio and centres the picture: a 2000×1000 bitmap in a
            // 1000×1000 view is scaled by 0.5 and drawn 1000×500 with 250 px above and below.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.save();
        // After this both the bitmap and the marks are drawn in bitmap coordinates.
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, null);
        for (Mark mark : marks) {
            mark.draw(canvas, paint);
        }
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        // Touch coordinates become bitmap pixels, the space every Mark is stored in.
        inverse.mapPoints(point);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Called before the mode check, so even a touch in NONE mode is reported.
                if (onDownListener != null) {
                    onDownListener.onDown(-1);
                }
                if (mode == IMGMode.NONE) {
                    // Refusing the down event means no move or up events follow for this gesture.
                    return false;
                }
                // The pen width is in screen pixels; marks keep it in picture pixels.
                current = new Mark(mode, penColor, penWidth * inverse.mapRadius(1));
                current.start.set(point[0], point[1]);
                current.end.set(point[0], point[1]);
                current.path.moveTo(point[0], point[1]);
                // Added at once so the stroke shows while it is being dragged.
                marks.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                // current is null after up or when the down was refused, so stray moves change
                // nothing.
                if (current != null) {
                    current.end.set(point[0], point[1]);
                    current.path.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    /**
     * One drawn line, rectangle, arrow or text sticker.
     */
    private static class Mark {
        /**
         * NONE for text stickers; a non-null text is what marks a sticker when it is drawn.
         */
        final IMGMode mode;
        final int color;
        final float width;
        final Path path = new Path();
        final PointF start = new PointF();
        final PointF end = new PointF();
        String text;

        Mark(IMGMode mode, int color, float width) {
            this.mode = mode;
            this.color = color;
            this.width = width;
        }

        void draw(Canvas canvas, Paint paint) {
            paint.setColor(color);
            if (text != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(width);
                // Centred alignment makes start the middle of the text's baseline.
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, start.x, start.y, paint);
                return;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width);
            paint.setStrokeCap(Paint.Cap.ROUND);
            switch (mode) {
                case DOODLE:
                    canvas.drawPath(path, paint);
                    break;
                case RECT:
                    // min and max order the corners, so a rectangle dragged up or to the left is
                    // drawn like any other.
                    canvas.drawRect(Math.min(start.x, end.x), Math.min(start.y, end.y),
                            Math.max(start.x, end.x), Math.max(start.y, end.y), paint);
                    break;
                case ARROW:
                    canvas.drawLine(start.x, start.y, end.x, end.y, paint);
                    double angle = Math.atan2(end.y - start.y, end.x - start.x);
                    float head = width * 4;
                    // Two barbs leave the tip at ±150° from the shaft's direction and are four pen
                    // widths long; for a shaft pointing right with width 8, they end 32 px away at
                    // about (−27.7, ±16) from the tip.
                    for (double side : new double[]{Math.PI * 5 / 6, -Math.PI * 5 / 6}) {
                        canvas.drawLine(end.x, end.y, (float) (end.x + head * Math.cos(angle + side)),
                                (float) (end.y + head * Math.sin(angle + side)), paint);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public interface OnDownListener {
        /**
         * The picture was touched; -1 for any touch.
         */
        void onDown(int imgMode);
    }
}
