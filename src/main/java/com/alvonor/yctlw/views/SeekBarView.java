/*
 * Draws time markers along a horizontal bar. Each lyric line gets a bitmap and a 1-based number,
 * each cut point gets an orange circle with a label, and each deleted range gets a pair of circles
 * at its start and end. A marker's x is its time * width / duration. The three init methods each
 * store one data set plus the duration and ask for a redraw. They share the single duration field,
 * so the last call's duration positions all three layers.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.CutUtil;
import com.alvonor.yctlw.utils.DeleteAudioUtil;
import com.alvonor.yctlw.utils.MusicUtil;

import java.io.File;
import java.util.List;

/**
 * Description: 进度条颜色
 */

public class SeekBarView extends View {

    private Paint seekBgPaint = new Paint();
    /**
     * Lyric marker bitmap; its height also sets the radius of the cut and delete circles, so all
     * draw passes need it.
     */
    private Bitmap tokeBg;
    private Paint timeTextPaint;

    private Paint chasPaint;
    private Paint chasTextPaint;
    /**
     * Total length in the same units as the marker times; it is a float, so marker positions are
     * divided in floating point.
     */
    private float duration;
    private LrcBean myLrcBean;

    private List<CutUtil> chas;
    private List<DeleteAudioUtil> deleteAudioUtils;

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBgPaint.setColor(getResources().getColor(R.color.title_bar_bg_color));

        tokeBg = BitmapFactory.decodeResource(getResources(), R.drawable.toke_seek_bg);

        timeTextPaint = new Paint();
        timeTextPaint.setAntiAlias(true);
        // A throwaway TextView converts 12sp into a pixel size for both text paints.
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeTextPaint.setTextSize(textView.getTextSize());
        timeTextPaint.setColor(getResources().getColor(R.color.title_bar_bg_color));

        chasPaint = new Paint();
        chasPaint.setAntiAlias(true);
        chasPaint.setColor(ContextCompat.getColor(getContext(), R.color.FFAE00));
        chasPaint.setStyle(Paint.Style.FILL);

        chasTextPaint = new Paint();
        chasTextPaint.setAntiAlias(true);
        chasTextPaint.setTextSize(textView.getTextSize());
        chasTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.FFAE00));
        // Cut and delete labels are centred on their marker, while lyric numbers use the default
        // left alignment and start at the marker.
        chasTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (myLrcBean != null) {
            onSeekBgDraw(canvas);
        }

        onChasDraw(canvas);
        onDeleteDraw(canvas);
    }

    /**
     * With width 1000 and duration 60000, a lyric at time 15000 is drawn at x 250. The bitmap is
     * centred vertically and the number sits 2px above the bottom.
     */
    private void onSeekBgDraw(Canvas canvas) {
        for (int i = 0; i < myLrcBean.items.size(); i++) {
            canvas.drawBitmap(tokeBg, myLrcBean.items.get(i).time * getWidth() / duration, (getHeight() -
                    tokeBg.getHeight()) / 2, seekBgPaint);
            canvas.drawText((i + 1) + "", myLrcBean.items.get(i).time * getWidth() / duration, getHeight
                    () - 2, timeTextPaint);
        }
    }

    /**
     * Each label reads as the cut's 1-based position, a dash, and its getTime value plus one.
     */
    private void onChasDraw(Canvas canvas) {
        if (null == chas || chas.size() <= 0) {
            return;
        }
        for (int i = 0; i < chas.size(); i++) {
            canvas.drawCircle((float) chas.get(i).getChaTime() * getWidth() / duration, getHeight() / 2,
                    tokeBg.getHeight() / 2, chasPaint);
            canvas.drawText((i + 1) + "-" + (chas.get(i).getTime() + 1), (float) chas.get(i).getChaTime() * getWidth() /
                    duration, getHeight() - 2, chasTextPaint);
        }
    }

    /**
     * Range n is labelled n at its start and n' at its end, both in the cut colour.
     */
    private void onDeleteDraw(Canvas canvas) {
        if (null == deleteAudioUtils || deleteAudioUtils.size() <= 0) {
            return;
        }
        for (int i = 0; i < deleteAudioUtils.size(); i++) {
            DeleteAudioUtil deleteAudioUtil = deleteAudioUtils.get(i);

            canvas.drawCircle((float) deleteAudioUtil.getStartTime() * getWidth() / duration, getHeight() / 2,
                    tokeBg.getHeight() / 2, chasPaint);
            canvas.drawText((i + 1) + "", (float) deleteAudioUtil.getStartTime() * getWidth() / duration, getHeight() - 2,
                    chasTextPaint);

            canvas.drawCircle((float) deleteAudioUtil.getEndTime() * getWidth() / duration, getHeight() / 2,
                    tokeBg.getHeight() / 2, chasPaint);
            canvas.drawText((i + 1) + "'", (float) deleteAudioUtil.getEndTime() * getWidth() / duration, getHeight() - 2,
                    chasTextPaint);
        }
    }

    /**
     * Mode 5 reads the lyrics from a file under the user directory, named from the title, the
     * mode's type name and the id, and tells the parser whether a matching .tmp file exists. Every
     * other mode loads through playMyLrc by id and title.
     */
    public void initDraw(MusicBean myMusic, int duration, int mode) {
        if (mode != 5) {
            myLrcBean = LrcParser.playMyLrc(myMusic.getId(), myMusic.getTitle());
        } else {
            String lrcFileName = MusicUtil.getUserDir() + "lrc/" + myMusic.getTitle() +
                    LrcParser.getLrcTypeName(mode) + myMusic.getId() + ".lrc";
            String lrcFileNameTemp = lrcFileName + ".tmp";
            File tempFile = new File(lrcFileNameTemp);
            boolean tempFileExits = tempFile.exists();
            myLrcBean = LrcParser.parserLrcFromFile(lrcFileName, tempFileExits, "SeekBarView");
        }
        this.duration = duration;
        invalidate();
    }

    public void initChaDraw(List<CutUtil> list, int duration) {
        this.chas = list;
        this.duration = duration;
        invalidate();
    }

    public void initDeleteDraw(List<DeleteAudioUtil> deleteAudioUtils, int duration) {
        this.deleteAudioUtils = deleteAudioUtils;
        this.duration = duration;
        invalidate();
    }
}
