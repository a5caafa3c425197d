/*
 * Draws a two-column matching exercise built from LinkDataBean boxes and links boxes with
 * LinkLineBean lines. Touches are read only on finger-up: the first tap selects a box, and a tap
 * on the other column links the two, removing any line that already used either box. setData loads
 * a question and takes the caller's line list as its own, so lines added by taps go into that
 * list. setSubmit checks each line by comparing the q_num of its two boxes, recolours it, reports
 * the score and then ignores further touches.
 */
package com.alvonor.yctlw.views.link_line_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Matching question: the prompts in a left column, the answers in a right one. The user taps a
 * box on one side and then one on the other to draw a line between them; a box holds one line,
 * so a new line replaces the old one. setSubmit(true) marks each line green when its two boxes
 * belong together and red when not, and reports to OnChoiceResultListener whether all pairs are
 * right, the share that is right, the marked lines and a copy of the lines as drawn.
 */
public class LinkLineView extends View {

    private static final String COLOR_NORMAL = "#21B0FF";
    private static final String COLOR_RIGHT = "#2DB84D";
    private static final String COLOR_WRONG = "#E53935";

    /**
     * Sorted by row, and a line's leftRow and rightRow are positions in these lists, not getRow
     * values.
     */
    private final List<LinkDataBean> leftItems = new ArrayList<>();

    private final List<LinkDataBean> rightItems = new ArrayList<>();

    /**
     * The same list object the caller passed to setData, so lines added by taps show up in the
     * caller's list too.
     */
    private List<LinkLineBean> lines = new ArrayList<>();

    /**
     * Once true, touches are refused and setSubmit does nothing more.
     */
    private boolean submit;

    /**
     * The box tapped first, waiting for its partner; col -1 when none.
     */
    private int selectCol = -1, selectRow = -1;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnChoiceResultListener onChoiceResultListener;

    /**
     * Pixels per dp; every size in the view is scaled by it.
     */
    private final float density;

    public LinkLineView(Context context) {
        this(context, null);
    }

    public LinkLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2 * density);
        textPaint.setTextSize(15 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeWidth(3 * density);
    }

    /**
     * Shows a question: its boxes, the lines drawn so far (may be null) and whether it was
     * submitted. oldLines is the previous attempt and is not drawn.
     */
    public void setData(List<LinkDataBean> data, List<LinkLineBean> newLines, List<LinkLineBean> oldLines, boolean submit) {
        // Any column other than 0 goes to the right side.
        leftItems.clear();
        rightItems.clear();
        if (data != null) {
            for (LinkDataBean bean : data) {
                (bean.getCol() == 0 ? leftItems : rightItems).add(bean);
            }
        }
        sortByRow(leftItems);
        sortByRow(rightItems);
        // With null a fresh empty list is used, which the caller never sees.
        lines = newLines != null ? newLines : new ArrayList<>();
        this.submit = submit;
        // A box half-selected in the previous question would otherwise stay highlighted.
        selectCol = -1;
        // The measured height depends on the row count, so a new layout pass is needed.
        requestLayout();
        invalidate();
    }

    private static void sortByRow(List<LinkDataBean> items) {
        java.util.Collections.sort(items, (a, b) -> a.getRow() - b.getRow());
    }

    /**
     * Marks the lines and reports the result; only the first call after setData counts.
     */
    public void setSubmit(boolean submit) {
        // Ignores false, and ignores a second submission until setData resets the flag.
        if (!submit || this.submit) {
            return;
        }
        this.submit = true;
        selectCol = -1;
        // A snapshot of the lines in the normal colour, taken before they are marked.
        List<LinkLineBean> oldLines = new ArrayList<>();
        int rightNum = 0;
        for (LinkLineBean line : lines) {
            LinkLineBean copy = new LinkLineBean(line.leftRow, line.rightRow, COLOR_NORMAL);
            oldLines.add(copy);
            // A line pointing past the end of a column counts as wrong instead of throwing.
            boolean right = line.leftRow < leftItems.size() && line.rightRow < rightItems.size()
                    && leftItems.get(line.leftRow).getQ_num() == rightItems.get(line.rightRow).getQ_num();
            line.setRight(right);
            line.setColorString(right ? COLOR_RIGHT : COLOR_WRONG);
            if (right) {
                rightNum++;
            }
        }
        invalidate();
        // At least 1, so an empty question divides by 1 and not by zero.
        int pairs = Math.max(leftItems.size(), 1);
        if (onChoiceResultListener != null) {
            // With 4 prompts and 3 correct lines the score is 0.75 and the result is false; the
            // result is true only when the correct lines equal the prompt count and there is at
            // least one.
            onChoiceResultListener.onChoiceResult(rightNum == leftItems.size() && rightNum > 0,
                    (double) rightNum / pairs, lines, oldLines);
        }
    }

    public void setOnChoiceResultListener(OnChoiceResultListener onChoiceResultListener) {
        this.onChoiceResultListener = onChoiceResultListener;
    }

    private float rowHeight() {
        return 56 * density;
    }

    /**
     * On a 1000 px wide view at density 2, gap is 16 and boxes are 350 wide, so left boxes start
     * at x 16 and right ones at x 634; row 1 spans y 128 to 224.
     */
    private RectF boxRect(int col, int row) {
        float gap = 8 * density;
        float boxWidth = getWidth() * 0.35f;
        float left = col == 0 ? gap : getWidth() - gap - boxWidth;
        float top = row * rowHeight() + gap;
        return new RectF(left, top, left + boxWidth, top + rowHeight() - gap);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = Math.max(leftItems.size(), rightItems.size());
        // Each row takes 56 dp, and 8 dp more leaves the bottom gap under the last box.
        int height = (int) (rows * rowHeight() + 8 * density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawColumn(canvas, leftItems, 0);
        drawColumn(canvas, rightItems, 1);
        for (LinkLineBean line : lines) {
            // Lines whose rows fall outside the current columns are skipped instead of crashing.
            if (line == null || line.leftRow >= leftItems.size() || line.rightRow >= rightItems.size()) {
                continue;
            }
            RectF from = boxRect(0, line.leftRow);
            RectF to = boxRect(1, line.rightRow);
            // A line with no colour is drawn in the normal blue.
            linePaint.setColor(Color.parseColor(TextUtils.isEmpty(line.getColorString()) ? COLOR_NORMAL : line.getColorString()));
            // The line joins the inner edges of the two boxes at their vertical centres.
            canvas.drawLine(from.right, from.centerY(), to.left, to.centerY(), linePaint);
        }
    }

    private void drawColumn(Canvas canvas, List<LinkDataBean> items, int col) {
        for (int row = 0; row < items.size(); row++) {
            RectF rect = boxRect(col, row);
            boxPaint.setColor(col == selectCol && row == selectRow ? Color.parseColor("#FF9800") : Color.parseColor(COLOR_NORMAL));
            canvas.drawRoundRect(rect, 6 * density, 6 * density, boxPaint);
            String text = items.get(row).getContent() == null ? "" : items.get(row).getContent();
            // Shifts the baseline by half the text height so the text is centred vertically in the
            // box.
            float baseline = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, rect.centerX(), baseline, textPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (submit) {
            return false;
        }
        // Down and move are accepted so the up event arrives, and only the up event acts as a tap.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        int col = -1, row = -1;
        for (int c = 0; c < 2 && col == -1; c++) {
            int size = c == 0 ? leftItems.size() : rightItems.size();
            for (int r = 0; r < size; r++) {
                if (boxRect(c, r).contains(event.getX(), event.getY())) {
                    col = c;
                    row = r;
                    break;
                }
            }
        }
        if (col == -1) {
            return true;
        }
        // The first tap selects a box; a tap in the same column moves the selection there.
        if (selectCol == -1 || selectCol == col) {
            selectCol = col;
            selectRow = row;
        } else {
            // Whichever tap landed in column 0 gives the left row, and the other gives the right
            // row.
            int leftRow = col == 0 ? row : selectRow;
            int rightRow = col == 1 ? row : selectRow;
            // Runs backwards so removals don't shift the indices still to visit; dropping lines on
            // either box keeps one line per box.
            for (int i = lines.size() - 1; i >= 0; i--) {
                LinkLineBean line = lines.get(i);
                if (line == null || line.leftRow == leftRow || line.rightRow == rightRow) {
                    lines.remove(i);
                }
            }
            lines.add(new LinkLineBean(leftRow, rightRow, COLOR_NORMAL));
            selectCol = -1;
        }
        invalidate();
        return true;
    }

    public interface OnChoiceResultListener {
        void onChoiceResult(boolean result, double score, List<LinkLineBean> linkBeanList, List<LinkLineBean> oldLinkBeanList);
    }
}
