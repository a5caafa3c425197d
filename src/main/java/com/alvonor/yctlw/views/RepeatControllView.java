/*
 * Draws a playback cursor, an A-B repeat region and numbered lyric markers over a horizontally
 * scrolled waveform strip, and turns touches into changes of that region. Each time value maps to
 * x as time / duration * waveWidth - leftHide; drawing and edge hit tests share this formula, so
 * callers must keep setProgress and setWaveOffset current. setRepeat seeds the region and its drag
 * limits. A quick tap creates the region, opens notes for it or dismisses it, and a drag near an
 * edge moves that edge. On finger up the RepeatAreaChangedListener receives (isRepeatMode, start,
 * end).
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.note.TakeNotesActivity;
import com.alvonor.yctlw.services.MusicPlayService;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.listener.RepeatAreaChangedListener;

public class RepeatControllView extends View {

    private Paint orgCyclePaint;
    private Paint whiteCyclePaint;
    private Paint progressLine1Paint;
    private Paint progressLine2Paint;
    private Paint selectedAreaPaint;
    private float cycleR;
    /**
     * Region start and end, in the same time units as progress and duration; they hold 12000 and
     * 56000 until setRepeat or a touch replaces them.
     */
    private float startProgress = 12 * 1000 * 1.0f;
    private float endProgress = 56 * 1000 * 1.0f;
    private float waveWidth;
    /**
     * Pixels of the strip scrolled off the left edge, subtracted from every mapped x.
     */
    private float leftHide;
    private int progress;
    private Bitmap progressBar;
    private int waveHeight;
    private int duration;
    private Paint timeTextPaint;
    private boolean isRepeatMode = false;
    private RepeatAreaChangedListener repeatListener;
    /**
     * DOWN time and coordinates for the tap test; repeatTouchX also moves on every MOVE, while
     * repeatDownX keeps the DOWN x.
     */
    private long repeatTouchTime;
    private float repeatTouchX;
    private float repeatTouchY;
    private float repeatDownX;
    private boolean isMove;
    private boolean isDrag;
    private Paint progressBgPaint;
    private Paint waveBgPaint;
    private Bitmap touchBitmap;
    /**
     * Which edge the current drag grabbed, chosen once per drag while isDrag is false; the left
     * edge wins when both are in reach.
     */
    private boolean moveLeft;
    private boolean moveRight;
    private float copyX;
    private LrcBean lrcBean;
    /**
     * Bounds of the lyric line picked by the last tap, which keep user-repeat drags inside that
     * line.
     */
    private float copyStartProgress;
    private float copyEndProgress;
    private int lrcType;
    /**
     * Index of a window of 10000 time units that ends at endTemp * 10000; -1 means no window
     * limits dragging.
     */
    private int endTemp = -1;
    private Bitmap notBitmap;
    /**
     * Note icon position written by drawRepeat and read by the tap test, so the hit area follows
     * the last drawn frame.
     */
    private float notX;
    private int bgGap;
    private float notY;
    private LrcBean myLrcbean;
    private boolean isEditLrc;
    /**
     * Region last passed to setRepeat, used as outer drag limits while sentence repeat is on.
     */
    private float oldEnd;
    private float oldStart;
    private boolean userIsRepeater;
    private boolean isSentenceRepeat;
    private final Paint cancelPaint;

    public RepeatControllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cycleR = Utils.dp2px(context, 8f);
        bgGap = Utils.dp2px(context, 4f);
        orgCyclePaint = new Paint();
        orgCyclePaint.setAntiAlias(true);
        orgCyclePaint.setColor(0xfffd9a35);
        whiteCyclePaint = new Paint();
        whiteCyclePaint.setAntiAlias(true);
        whiteCyclePaint.setColor(0xffffffff);

        progressLine1Paint = new Paint();
        progressLine1Paint.setAntiAlias(true);
        progressLine1Paint.setColor(0xffeeaa08);
        progressLine1Paint.setStrokeWidth(Utils.dp2px(context, 2f));

        progressLine2Paint = new Paint();
        progressLine2Paint.setAntiAlias(true);
        progressLine2Paint.setColor(0xffe3a26e);
        progressLine2Paint.setStrokeWidth(Utils.dp2px(context, 3f));


        selectedAreaPaint = new Paint();
        selectedAreaPaint.setAntiAlias(true);
        selectedAreaPaint.setColor(0x55ff7300);

        timeTextPaint = new Paint();
        timeTextPaint.setAntiAlias(true);
        // A throwaway TextView converts 12sp to pixels, so the time labels follow the device's
        // font scale.
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeTextPaint.setTextSize(textView.getTextSize());
        timeTextPaint.setColor(getResources().getColor(R.color.title_bar_bg_color));

        progressBgPaint = new Paint();
        progressBgPaint.setAntiAlias(true);
        progressBgPaint.setColor(getResources().getColor(R.color.title_bar_bg_color));
        progressBgPaint.setStyle(Paint.Style.FILL);

        waveBgPaint = new Paint();
        waveBgPaint.setAntiAlias(true);
        waveBgPaint.setColor(0xffebebeb);
        waveBgPaint.setStyle(Paint.Style.FILL);

        cancelPaint = new Paint();
        cancelPaint.setStyle(Paint.Style.FILL);
        // Fixed 40 px size, unlike the sp-based time labels.
        cancelPaint.setTextSize(40);
        cancelPaint.setColor(getResources().getColor(R.color.fff82c));
        cancelPaint.setTextAlign(Paint.Align.CENTER);


        progressBar = BitmapFactory.decodeResource(getResources(), R.drawable.progress_bar);
        touchBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wave_touch);
        notBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.not_bg);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed every frame so bitmaps stay centred between the two bgGap bands after a
        // resize. Layers go cursor first, then the region overlay, then the lyric numbers on top.
        waveHeight = getHeight() - bgGap * 2 - getPaddingBottom() - getPaddingTop();
        drawProgress(canvas);
        drawRepeat(canvas);
        drawMyWave(canvas);
    }

    private void drawProgress(Canvas canvas) {
        // In repeat mode the stored progress itself is clamped into the region, so the cursor
        // stays inside it until progress is set again.
        if (isRepeatMode && progress > endProgress) {
            progress = (int) endProgress;
        } else if (isRepeatMode && progress < startProgress) {
            progress = (int) startProgress;
        }
        if (duration > 0) {

            // Example: progress 30000, duration 60000, waveWidth 1200 and leftHide 300 give x =
            // 600 - 300 = 300. Nothing is drawn while duration is 0.
            float progessX = progress * 1.0f / duration * waveWidth - leftHide;
            float top = getPaddingTop();
            canvas.drawLine(progessX, top, progessX,
                    getHeight() - getPaddingBottom(), progressLine1Paint);
            canvas.drawBitmap(progressBar, progessX - progressBar.getWidth() / 2, top + waveHeight / 2 + bgGap - progressBar.getHeight() / 2, whiteCyclePaint);
            // Fills the top band from the left edge up to the cursor.
            canvas.drawRect(0, top, progessX, top + bgGap, progressBgPaint);
        }
    }

    private void drawRepeat(Canvas canvas) {
        // Uses the view width until setWaveOffset supplies the full strip width.
        if (waveWidth <= 0) {
            waveWidth = getWidth();
        }

        if (isRepeatMode && duration > 0) {
            float startProgessX = startProgress * 1.0f / duration * waveWidth - leftHide;
            float endProgessX = endProgress * 1.0f / duration * waveWidth - leftHide;
            float top = getPaddingTop();
            float bottom = getHeight() - getPaddingBottom();
            // Centres the note icon horizontally over the region, just below the top band.
            notX = startProgessX + (endProgessX - startProgessX) / 2 - notBitmap.getWidth() / 2;
            notY = bgGap;
            canvas.drawRect(0, getPaddingTop(), startProgessX, bgGap, waveBgPaint);

            canvas.drawRect(startProgessX, getPaddingTop() + bgGap, endProgessX, getHeight() - getPaddingBottom() - bgGap, selectedAreaPaint);
            canvas.drawLine(startProgessX, top, startProgessX, bottom, progressLine2Paint);
            RectF rectF = new RectF(startProgessX,getPaddingTop() + bgGap, endProgessX, getHeight() - getPaddingBottom() - bgGap);
            if (!userIsRepeater) {
                Paint.FontMetrics fontMetrics = cancelPaint.getFontMetrics();
                // Half the font box height minus its bottom places the glyphs' vertical centre on
                // the rectangle's centre line; the label appears only when userIsRepeater is
                // false.
                float distance = (fontMetrics.bottom - fontMetrics.top)/2 - fontMetrics.bottom;
                float baseLine = rectF.centerY() + distance;

                canvas.drawText("取消复读",rectF.centerX(), baseLine,cancelPaint);
            }
            canvas.drawLine(endProgessX, top, endProgessX, bottom, progressLine2Paint);
            canvas.drawBitmap(touchBitmap, startProgessX - touchBitmap.getWidth() / 2, top + waveHeight / 2 - touchBitmap.getHeight() / 2 + bgGap, whiteCyclePaint);
            canvas.drawBitmap(touchBitmap, endProgessX - touchBitmap.getWidth() / 2, top + waveHeight / 2 - touchBitmap.getHeight() / 2 + bgGap, whiteCyclePaint);

            canvas.drawBitmap(notBitmap, notX, notY, whiteCyclePaint);
            drawTimeText(canvas, startProgessX, endProgessX);
        }
    }

    private void drawMyWave(Canvas canvas) {
        // Type 5 numbers the lines of the bean given to setLrcBean; any other type numbers
        // myLrcbean from initMyLrcBean. Numbers are 1-based and drawn at half height at each
        // line's mapped x.
        if (lrcType == 5 && lrcBean!=null){
            if (waveWidth<=0){
                waveWidth=getWidth();
            }
            for (int i = 0; i < lrcBean.items.size(); i++) {
                float textX=lrcBean.items.get(i).time*1.f/duration*waveWidth-leftHide;
                canvas.drawText(i+1+"",textX,getHeight()/2,timeTextPaint);
            }
        }else {
            if (myLrcbean != null) {
                if (waveWidth <= 0) {
                    waveWidth = getWidth();
                }
                for (int i = 0; i < myLrcbean.items.size(); i++) {
                    float textX = myLrcbean.items.get(i).time * 1.f / duration * waveWidth - leftHide;
                    canvas.drawText(i + 1 + "", textX, getHeight() / 2, timeTextPaint);
                }
            }
        }
    }

    public void initMyLrcBean(MusicBean musicBean) {
        myLrcbean = LrcParser.playMyLrc(musicBean.getId(), musicBean.getTitle());
        invalidate();
    }


    /**
     * The start label sits 5 px left of the left edge; if it would begin before x = 5, it moves
     * inside the region. The end label sits 5 px right of the right edge; if it would pass the
     * view width, it moves inside too. When either moved label is wider than the region, the end
     * label drops by one text height plus 5 px so the two do not overlap.
     */
    private void drawTimeText(Canvas canvas, float leftX, float rightX) {
        String startText = Utils.caculateTimeFormat((int) startProgress);
        // The width of "H" serves as an estimate of the line height.
        float textHeight = timeTextPaint.measureText("H");
        float textWidth = timeTextPaint.measureText(startText);
        float paddingLeft = 5;
        float startTextX = leftX - textWidth - paddingLeft;
        float textY = textHeight * 1.5f;
        boolean isRight = false;
        if (startTextX < paddingLeft) {
            startTextX = leftX + paddingLeft;
            if (rightX - leftX < textWidth + paddingLeft) {
                isRight = true;
                System.out.println("左边重叠了");
            }
        }
        canvas.drawText(startText, startTextX, textY, timeTextPaint);


        String endText = Utils.caculateTimeFormat((int) endProgress);
        float endTextWidth = timeTextPaint.measureText(endText);
        float endTextX = rightX + paddingLeft;
        if (endTextX + endTextWidth + paddingLeft > getWidth()) {
            endTextX = rightX - endTextWidth - paddingLeft;
            if (rightX - leftX < endTextWidth + paddingLeft) {
                isRight = true;
            }
        }
        textY = isRight ? textY + textHeight + paddingLeft : textY;
        canvas.drawText(endText, endTextX, textY, timeTextPaint);
    }

    public void setRepeat(boolean isRepeatMode, int startTime, int endTime, boolean userIsRepeater) {
        startProgress = startTime;
        endProgress = endTime;
        this.isRepeatMode = isRepeatMode;
        oldEnd = endTime;
        oldStart = startTime;
        this.userIsRepeater = userIsRepeater;
        // The window is computed only when none exists (0 or -1), so it stays fixed across
        // repeated setRepeat calls in this mode. Example: endTime 25000 gives ceil(2.5) = 3, so
        // drags stay between 10100 and 29900. endTime 8000 gives ceil(0.8) = 1, which is raised to
        // 2, so drags stay between 100 and 19900. Any other mode resets the window to -1.
        if (isRepeatMode && !MusicPlayService.getIsUserRepeat()) {

            if (endTemp == 0 || endTemp == -1) {
                endTemp = (int) Math.ceil(endTime / (10.0 * 1000));
                if (endTemp == 1) {
                    endTemp = 2;
                }
            }
        } else {
            endTemp = -1;
        }
        Log.i("Move", "复读区域" + endTemp * 10000);
        invalidate();
    }

    public RepeatAreaChangedListener getRepeatListener() {
        return repeatListener;
    }

    public void setRepeatListener(RepeatAreaChangedListener repeatListener) {
        this.repeatListener = repeatListener;
    }

    public void setProgress(int progress, int duration, boolean isRepeatMode) {
        this.progress = progress;
        // A duration of -1 keeps the earlier duration, so callers can update only the position.
        if (duration != -1) {
            this.duration = duration;
        }
        this.isRepeatMode = isRepeatMode;
        invalidate();
    }

    public void setWaveOffset(float waveWidth, float leftHide) {
        this.waveWidth = waveWidth;
        this.leftHide = leftHide;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onTouchRepeat returns true only for DOWN, which is what makes this view receive the MOVE
        // and UP events of that gesture.
        if (onTouchRepeat(event))
            return true;
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stops the parent from intercepting later events, so horizontal drags reach this view
        // instead of scrolling a container.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    private boolean onTouchRepeat(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            repeatTouchTime = System.currentTimeMillis();
            repeatTouchX = event.getX();
            repeatDownX = event.getX();
            repeatTouchY = event.getY();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Only an existing region with a known duration can be dragged; outside that case a
            // MOVE still updates repeatTouchX.
            if (isRepeatMode && duration > 0) {
                isMove = true;
                if (!isDrag) {
                    // An edge is grabbed when the previous touch x lies within 30 px of that
                    // edge's mapped x.
                    moveLeft = repeatTouchX + 30 > startProgress * 1.0f / duration * waveWidth - leftHide
                            && repeatTouchX - 30 < startProgress * 1.0f / duration * waveWidth - leftHide;
                    moveRight = repeatTouchX + 30 > endProgress * 1.0f / duration * waveWidth - leftHide
                            && repeatTouchX - 30 < endProgress * 1.0f / duration * waveWidth - leftHide;
                }
                Log.i("Move", moveLeft + "=" + moveRight);
                //这个时候点在左指针上
                if (moveLeft) {
                    float newProgressLeft = startProgress;
                    isDrag = true;

                    // Converts the pixel delta since the last event into time: 12 px on a 1200 px
                    // strip with duration 60000 moves the edge by 600.
                    newProgressLeft += (event.getX() - repeatTouchX) / waveWidth * duration;
                    if (isRepeatMode) {
                        // Keeps the start at or above the window floor; with endTemp 3, any value
                        // under 10000 is pushed up to 10100.
                        if (endTemp != -1 && newProgressLeft < (endTemp - 2) * 10000) {

                            newProgressLeft = (endTemp - 2) * 10000 + 100;
                        }
                    }
                    if (lrcBean != null && MusicPlayService.getIsUserRepeat()) {
                        // In user repeat with lyrics, a start that comes within 200 of the end is
                        // set 500 below it, and the start never goes before the tapped line's
                        // start.
                        if (newProgressLeft > endProgress - 200) {
                            newProgressLeft = endProgress - 500;
                        }
                        if (newProgressLeft < copyStartProgress) {
                            newProgressLeft = copyStartProgress;
                        }
                    }
                    if (isSentenceRepeat) {
                        if (newProgressLeft < oldStart) {
                            newProgressLeft = oldStart;
                        }
                    }
                    startProgress = newProgressLeft;
                    invalidate();


                } else if (moveRight) {
                    float newProgressRight = endProgress;
                    isDrag = true;
                    // Mirrors the left-edge rules: the end is capped under the window top, kept
                    // 500 above the start, and held within the tapped line's end or the setRepeat
                    // end.
                    newProgressRight += (event.getX() - repeatTouchX) / waveWidth * duration;
                    if (isRepeatMode) {
                        if (endTemp != -1 && newProgressRight > (endTemp * 10000)) {

                            newProgressRight = endTemp * 10000 - 100;
                        }
                    }
                    Log.i("Move", "右X=" + copyX + "Width" + getWidth() + "end=" + endProgress);
                    if (lrcBean != null && MusicPlayService.getIsUserRepeat()) {
                        if (newProgressRight < startProgress + 200) {
                            newProgressRight = startProgress + 500;
                        }
                        if (newProgressRight > copyEndProgress) {
                            newProgressRight = copyEndProgress;
                        }
                    }
                    if (isSentenceRepeat) {
                        if (newProgressRight > oldEnd) {
                            newProgressRight = oldEnd;
                        }
                    }
                    endProgress = newProgressRight;
                    invalidate();

                }
            }
            // Updating this on every MOVE makes the deltas incremental. The tap test on UP
            // compares x with the down position kept separately.
            repeatTouchX = event.getX();

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            isDrag = false;
            // A tap lasts under 200 ms and stays within 20 px of the DOWN point on each axis;
            // comparing squares avoids taking absolute values.
            if (System.currentTimeMillis() - repeatTouchTime < 200
                    && Math.pow(event.getX() - repeatDownX, 2) < Math.pow(20, 2)
                    && Math.pow(event.getY() - repeatTouchY, 2) < Math.pow(20, 2)
                    ) {

                // With no region, or in user repeat mode, a tap builds a new region.
                if (!isRepeatMode || MusicPlayService.getIsUserRepeat()) {
                    isRepeatMode = true;
                    float newProgress = progress;
                    //--点击的区域开始重读
                    if (waveWidth > 0) {
                        // Inverts the drawing map: x 300 with leftHide 300 on a 1200 px strip with
                        // duration 60000 gives touchTime 30000.
                        float newTouchLeft = (leftHide + event.getX()) / waveWidth;
                        float touchTime = newTouchLeft * duration;
                        if (lrcBean == null || isEditLrc) {
                            // Without lyrics, or while editing them, the region spans from the
                            // cursor to the tapped time, whichever comes first.
                            startProgress = newProgress < touchTime ? newProgress : touchTime;
                            endProgress = newProgress > touchTime ? newProgress : touchTime;
                        } else {
                            // Searches backward from the last lyric line for the line containing
                            // touchTime. The region runs to the next line's time, or to duration
                            // for the last line. If no line starts at or before touchTime, the old
                            // bounds remain.
                            for (int i = lrcBean.items.size() - 1; i >= 0; i--) {
                                if (lrcBean.items.get(i).time <= touchTime) {
                                    startProgress = lrcBean.items.get(i).time;
                                    if (i == lrcBean.items.size() - 1) {
                                        endProgress = duration;
                                    } else {
                                        endProgress = lrcBean.items.get(i + 1).time;
                                    }
                                    copyStartProgress = startProgress;
                                    copyEndProgress = endProgress;
                                    break;
                                }
                            }
                        }
                        if (startProgress < 0) {
                            startProgress = 0;
                        }
                        if (endProgress > duration) {
                            endProgress = duration;
                        }
                        // When both bounds are 0, the end moves to the first lyric line's time.
                        if (startProgress == 0 && endProgress == 0) {
                            if (lrcBean != null && lrcBean.items != null && !lrcBean.items.isEmpty()) {
                                endProgress = lrcBean.items.get(0).time;
                            }
                        }

                    }
                } else {
                    // Inside an existing region, a tap on the note icon opens note taking at the
                    // region start and returns without redrawing or notifying the listener.
                    if (event.getX() > notX
                            && event.getX() < notX + notBitmap.getWidth()
                            && event.getY() > notY
                            && event.getY() < notY + notBitmap.getHeight()
                            && !isSentenceRepeat) {

                        MusicBean musicBean = MusicPlayService.getCurrentMusic(getContext());
                        if (musicBean != null) {
                            Intent intent = new Intent(getContext(), TakeNotesActivity.class);
                            intent.putExtra("startTime", (int) startProgress);
                            intent.putExtra("musicId", musicBean.getId());
                            intent.putExtra("musicName", musicBean.getTitle());
                            getContext().startActivity(intent);
                        }
                        return false;
                    } else {

                        //--关闭复读区域
                        if (!isSentenceRepeat) {
                            isRepeatMode = false;
                            isMove = false;
                        }
                    }
                }
                invalidate();
                if (repeatListener != null) {
                    repeatListener.onChanged(isRepeatMode, startProgress, endProgress);
                }
            } else if (isRepeatMode && isMove) {
                isMove = false;
                //这个情况是滑动了的情况
                if (startProgress > endProgress) {
                    float temp = startProgress;
                    startProgress = endProgress;
                    endProgress = temp;
                }
                if (repeatListener != null) {
                    repeatListener.onChanged(true, startProgress, endProgress);
                }

            }

        }
        return false;
    }


    /**
     * Stores the bean without redrawing; the markers appear on the next invalidate.
     */
    public void setLrcBean(LrcBean lrcBean, int lrcType) {
        this.lrcBean = lrcBean;
        this.lrcType = lrcType;
    }


    public void setTempLrcType(boolean isEditLrc) {
        this.isEditLrc = isEditLrc;
    }


    public void setSentenceRepeat(boolean sentenceRepeat) {
        isSentenceRepeat = sentenceRepeat;
    }
}
