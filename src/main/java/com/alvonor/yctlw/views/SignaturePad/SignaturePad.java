package com.alvonor.yctlw.views.SignaturePad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Handwriting pad. It draws the user's strokes and keeps them as a list of short coordinates for
 * the handwriting recognizer: x, y of each point, and -1, 0 after each stroke.
 * <p>
 * OnSignedListener.onSigned is told when the pen goes down. When the pen stays up for the back
 * time, onClear gets a copy of all points so far, so that the screen can ask for candidates; with
 * auto clear the pad then empties itself. clearOne removes the last stroke and reports the points
 * that are left (an empty list when none are); clear empties the pad without a report.
 */
public class SignaturePad extends View {

    /**
     * The two numbers written after each stroke.
     */
    protected static final short STROKE_END_X = -1, STROKE_END_Y = 0;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * One path per finished or running stroke, drawn in order.
     */
    protected final List<Path> paths = new ArrayList<>();

    /**
     * Number of points in the point list at the start of each stroke, for clearOne.
     */
    private final List<Integer> strokeStarts = new ArrayList<>();

    protected List<Short> points = new ArrayList<>();

    private OnSignedListener onSignedListener;

    private boolean autoClear = true;

    /**
     * How long the pen must stay up (ms) before the points are reported.
     */
    protected int backTime = 500;

    protected boolean canWrite = true;

    /**
     * Whether clearOne reports an empty list when it removed the last stroke.
     */
    protected boolean reportEmptyUndo = true;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable reportRunnable = new Runnable() {
        @Override
        public void run() {
            if (points.isEmpty()) {
                return;
            }
            if (onSignedListener != null) {
                onSignedListener.onClear(new ArrayList<>(points));
            }
            if (autoClear) {
                clear();
            }
        }
    };

    public SignaturePad(Context context) {
        this(context, null);
    }

    public SignaturePad(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignaturePad(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canWrite || !isEnabled()) {
            return false;
        }
        float x = Math.max(0, Math.min(event.getX(), getWidth()));
        float y = Math.max(0, Math.min(event.getY(), getHeight()));
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(reportRunnable);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                Path path = new Path();
                path.moveTo(x, y);
                paths.add(path);
                strokeStarts.add(points.size());
                addPoint(x, y);
                if (onSignedListener != null) {
                    onSignedListener.onSigned();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (paths.isEmpty()) {
                    break;
                }
                paths.get(paths.size() - 1).lineTo(x, y);
                addPoint(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (paths.isEmpty()) {
                    break;
                }
                paths.get(paths.size() - 1).lineTo(x, y);
                addPoint(x, y);
                points.add(STROKE_END_X);
                points.add(STROKE_END_Y);
                handler.postDelayed(reportRunnable, backTime);
                break;
        }
        invalidate();
        return true;
    }

    private void addPoint(float x, float y) {
        points.add((short) x);
        points.add((short) y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path path : paths) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Empties the pad. Nothing is reported.
     */
    public void clear() {
        handler.removeCallbacks(reportRunnable);
        paths.clear();
        strokeStarts.clear();
        points = new ArrayList<>();
        invalidate();
    }

    /**
     * Removes the last stroke and reports the points that are left.
     */
    public void clearOne() {
        if (paths.isEmpty()) {
            return;
        }
        handler.removeCallbacks(reportRunnable);
        int start = strokeStarts.remove(strokeStarts.size() - 1);
        paths.remove(paths.size() - 1);
        points = new ArrayList<>(points.subList(0, start));
        invalidate();
        if (onSignedListener != null && (reportEmptyUndo || !points.isEmpty())) {
            onSignedListener.onClear(new ArrayList<>(points));
        }
    }

    /**
     * Redraws strokes from a point list in the format of getStrokes.
     */
    protected void setStrokes(List<Short> strokes) {
        clear();
        if (strokes == null) {
            return;
        }
        Path path = null;
        for (int i = 0; i + 1 < strokes.size(); i += 2) {
            short x = strokes.get(i);
            short y = strokes.get(i + 1);
            if (x == STROKE_END_X && y == STROKE_END_Y) {
                path = null;
            } else if (path == null) {
                path = new Path();
                path.moveTo(x, y);
                paths.add(path);
                strokeStarts.add(i);
            } else {
                path.lineTo(x, y);
            }
        }
        points = new ArrayList<>(strokes);
        invalidate();
    }

    /**
     * The points written so far; empty when the pad is empty.
     */
    public List<Short> getStrokes() {
        return points;
    }

    /**
     * With auto clear (the default) the pad empties itself after reporting the points.
     */
    public void setAutoClear(boolean autoClear) {
        this.autoClear = autoClear;
    }

    public void setOnSignedListener(OnSignedListener onSignedListener) {
        this.onSignedListener = onSignedListener;
    }

    public interface OnSignedListener {
        /**
         * The pen went down.
         */
        void onSigned();

        /**
         * The pen stayed up for the back time, or a stroke was undone: all points on the pad.
         */
        void onClear(List<Short> strokes);
    }
}
