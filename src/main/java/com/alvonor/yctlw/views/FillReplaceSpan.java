package com.alvonor.yctlw.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

/**
 * One blank of a fill-in question, drawn in place of a "[A]" marker of the title: the text the
 * user filled in over an underline that is at least as wide as the longest right answer. The
 * selected blank is drawn in the select colour; after submission a right answer is green and a
 * wrong or empty one red. FillSpanController creates and updates the blanks.
 */
public class FillReplaceSpan extends ReplacementSpan {

    private static final int COLOR_SELECT = Color.parseColor("#2E9BFF");
    private static final int COLOR_RIGHT = Color.parseColor("#2DB84D");
    private static final int COLOR_WRONG = Color.parseColor("#E53935");

    /**
     * Index of the blank in the title.
     */
    final int position;

    /**
     * What the user filled in.
     */
    String text = "";

    /**
     * Number of characters the empty blank leaves room for.
     */
    final int minLength;

    boolean selected;

    boolean submit;

    boolean right;

    public FillReplaceSpan(int position, int minLength) {
        this.position = position;
        this.minLength = Math.max(minLength, 2);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence charSequence, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        float minWidth = paint.measureText("m") * minLength;
        float textWidth = paint.measureText(text);
        float padding = paint.measureText(" ");
        return (int) (Math.max(minWidth, textWidth) + padding * 2);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        int oldColor = paint.getColor();
        int color = oldColor;
        if (submit) {
            color = right ? COLOR_RIGHT : COLOR_WRONG;
        } else if (selected) {
            color = COLOR_SELECT;
        }
        int width = getSize(paint, charSequence, start, end, null);
        float padding = paint.measureText(" ");
        paint.setColor(color);
        canvas.drawText(text, x + padding, y, paint);
        float lineY = y + paint.descent() / 2;
        float oldStrokeWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(Math.max(2, paint.getTextSize() / 12));
        canvas.drawLine(x + padding / 2, lineY, x + width - padding / 2, lineY, paint);
        paint.setStrokeWidth(oldStrokeWidth);
        paint.setColor(oldColor);
    }

    /**
     * The screens that show the blanks implement this to learn which blank was touched.
     */
    public interface OnClick {
        void onClick(TextView v, int position, FillReplaceSpan span);
    }
}
