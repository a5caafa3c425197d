/*
 * A two-handle range picker drawn over a SeekBar. setRange sets a fixed outer range, drawn with
 * endThumb, and a movable start and end pair, drawn with startThumb. onTouchEvent consumes every
 * touch itself. A press picks the handle on its side of the pair's midpoint, and later moves drag
 * only that handle while keeping start and end at least 500 progress units apart. The start handle
 * also drives the SeekBar's own progress.
 */
package com.alvonor.yctlw.views;

import android.annotation.SuppressLint;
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

@SuppressLint("AppCompatCustomView")
public class NewQuestionSeekBar extends SeekBar {
	public Paint textPaint;
	public long moveStartProgress;
	public long moveEndProgress;

	public Bitmap startThumb; //seekbar 左边滑块图片
	public Bitmap endThumb; //seekbar 右边滑块图片
	public long displayStart;
	public long displayEnd;
	/**
	 * 0 means no handle is being dragged, 1 the start handle and 2 the end handle.
	 */
	public int touchMode;

	public Paint linePaint;
	public long startTime;

	public NewQuestionSeekBar(Context context) {
		this(context, null);
	}

	public void setRange(long min, long max, long startTime) {
		this.moveStartProgress = min;
		this.displayStart = min;
		this.moveEndProgress = max;
		this.displayEnd = max;
		this.startTime = startTime;
		redraw();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Stops parents such as scrolling containers from taking over a drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(event);
	}

	public NewQuestionSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(ContextCompat.getColor(context, R.color.color_00B0F0));
		linePaint.setStrokeWidth(6);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(ContextCompat.getColor(context, R.color.gray_333333));
		textPaint.setStrokeWidth(12);
		textPaint.setTextSize(26);

		startThumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_seekbar_circle1);
		endThumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_seekbar_circle2);
	}

	public long getMoveEndProgress() {
		return moveEndProgress;
	}

	public long getMoveStartProgress() {
		return moveStartProgress;
	}

	public long getStartTime() {
		return startTime;
	}

	private void redraw() {
		this.invalidate();
	}

	@Override
	public synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
		// Progress maps to pixels as progress * width / max. With width 1000, max 60000 and
		// progress 30000 that gives 500, and subtracting half of a 40 px thumb gives 480. Clamping
		// to 0 keeps a start at 0 on screen.
		float leftStart = displayStart * getWidth() / getMax() - endThumb.getWidth() / 2;
		if (leftStart < 0) {
			leftStart = 0;
		}
		canvas.drawBitmap(endThumb, leftStart, getHeight() / 2 - endThumb.getHeight() / 2, linePaint);
		// The right-hand thumb is shifted left by its full width so that its right edge sits on
		// the end position.
		canvas.drawBitmap(endThumb, displayEnd * getWidth() / getMax() - endThumb.getWidth(), getHeight() / 2 - endThumb.getHeight() / 2, linePaint);

		leftStart = moveStartProgress * getWidth() / getMax() - startThumb.getWidth() / 2;
		if (leftStart < 0) {
			leftStart = 0;
		}
		canvas.drawBitmap(startThumb, leftStart, getHeight() / 2 - startThumb.getHeight() / 2, linePaint);
		canvas.drawBitmap(startThumb, moveEndProgress * getWidth() / getMax() - startThumb.getWidth(), getHeight() / 2 - startThumb.getHeight() / 2, linePaint);
		canvas.restore();
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Example: start 10000, end 50000, width 1000 and max 60000 put the midpoint at 500
			// px; a press at 700 px maps to 42000 and moves the end handle there.
			long middleX = (moveStartProgress + (moveEndProgress - moveStartProgress) / 2) * getWidth() / getMax();
			float x = event.getX();
			long target = (long) (x * getMax() / getWidth());
			if (x > middleX) {
				if (target - moveStartProgress < 500) {
					return true;
				}
				moveEndProgress = target;
				touchMode = 2;
			} else {
				// A press that would leave fewer than 500 units between the handles is consumed
				// with no change. touchMode keeps its previous value, normally 0, so the moves
				// that follow do nothing.
				if (moveEndProgress - target < 500) {
					return true;
				}
				moveStartProgress = target;
				setProgress((int) moveStartProgress);
				touchMode = 1;
			}
			redraw();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float x = event.getX();

			// Moves within one thumb width of either edge are ignored.
			if (x - startThumb.getWidth() <= 0 || x + startThumb.getWidth() >= getWidth()) {
				return true;
			}

			long target = (long) (x * getMax() / getWidth());
			if (touchMode == 1 && moveEndProgress - target < 500) {
				return true;
			}

			if (touchMode == 2 && target - moveStartProgress < 500) {
				return true;
			}

			if (touchMode == 1) {
				moveStartProgress = target;
				setProgress((int) moveStartProgress);
				redraw();
			} else if (touchMode == 2) {
				moveEndProgress = target;
				redraw();
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			touchMode = 0;
		}
		return true;
	}
}
