/*
 * Builds a horizontal row of equal-width TextView segments from the "|"-separated android:text
 * attribute and draws the selected one filled in blue. Clicks and setSelectedIndex both go through
 * the same path, which stores the index, restyles every segment and can inform the listener.
 */
package com.alvonor.yctlw.views.segmentcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of segments of which one is selected, like a group of tab buttons. The segment texts come
 * from android:text in the layout, separated by "|" (e.g. "英文|中文|双语"). A click on another
 * segment selects it and is reported with its index.
 */
public class SegmentControl extends LinearLayout {

    private static final int COLOR_SELECT = Color.parseColor("#2E9BFF");

    /**
     * Starts at 0, so the first segment is selected until something else is chosen.
     */
    private int currentIndex;

    /**
     * When set, a click on the selected segment is reported too.
     */
    private boolean itemClickOpen;

    private OnSegmentControlClickListener onSegmentControlClickListener;

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        String text = null;
        if (attrs != null) {
            // Reads the standard android:text attribute, since the view defines no attributes of
            // its own.
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            text = array.getString(0);
            array.recycle();
        }
        if (!TextUtils.isEmpty(text)) {
            // "|" is a regex metacharacter and must be escaped; "英文|中文" gives two segments,
            // indexed 0 and 1.
            String[] texts = text.split("\\|");
            for (int i = 0; i < texts.length; i++) {
                addSegment(context, texts[i], i);
            }
        }
        updateSegments();
    }

    private void addSegment(Context context, String text, final int index) {
        TextView segment = new TextView(context);
        segment.setGravity(Gravity.CENTER);
        segment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        segment.setPadding(padding, padding, padding, padding);
        segment.setText(text);
        segment.setOnClickListener(v -> {
            // A click on the segment that is already selected is dropped unless itemClickOpen is
            // set.
            if (index == currentIndex && !itemClickOpen) {
                return;
            }
            setSelectedIndex(index, true);
        });
        // Width 0 with weight 1 shares the row equally among the segments.
        addView(segment, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Every segment gets a new background, so only the one at currentIndex is shown filled.
     */
    private void updateSegments() {
        float radius = 4 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            TextView segment = (TextView) getChildAt(i);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(radius);
            // The border width is 2 raw pixels, not dp.
            background.setStroke(2, COLOR_SELECT);
            background.setColor(i == currentIndex ? COLOR_SELECT : Color.WHITE);
            segment.setBackground(background);
            segment.setTextColor(i == currentIndex ? Color.WHITE : COLOR_SELECT);
        }
    }

    /**
     * Selects a segment; with callListener the listener is told as for a click.
     */
    public void setSelectedIndex(int index, boolean callListener) {
        // The index is stored and drawn at once; the listener is optional.
        currentIndex = index;
        updateSegments();
        if (callListener && onSegmentControlClickListener != null) {
            onSegmentControlClickListener.onSegmentControlClick(index);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setItemClickOpen(boolean itemClickOpen) {
        this.itemClickOpen = itemClickOpen;
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener onSegmentControlClickListener) {
        this.onSegmentControlClickListener = onSegmentControlClickListener;
    }

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }
}
