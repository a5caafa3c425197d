package com.alvonor.yctlw.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the "[A]" markers of a fill-in title into FillReplaceSpan blanks on a TextView and keeps
 * them in step with the question: the answers filled in, the selected blank and, after
 * submission, which blanks are right. A touch on a blank goes to FillReplaceSpan.OnClick; the
 * screens then lay their input box over it with drawSpanRect and setEtXY.
 */
public class FillSpanController {

    private static final String MARK = "[A]";

    private final Context context;

    private final List<FillReplaceSpan> spanAll = new ArrayList<>();

    private TextView textView;

    private SpannableStringBuilder builder;

    private List<List<String>> answers;

    public FillSpanController(Context context) {
        this.context = context;
    }

    /**
     * Builds the blanks. answers holds the accepted answers of each blank, myAnswers what the user
     * filled in so far; selection is the selected blank. times is not needed for drawing.
     */
    public void makeData(TextView textView, String title, List<List<String>> answers, List<String> myAnswers,
                         boolean submit, int selection, final FillReplaceSpan.OnClick onClick, List<List<String>> times) {
        this.textView = textView;
        this.answers = answers;
        spanAll.clear();
        builder = new SpannableStringBuilder(title);
        int index = title.indexOf(MARK);
        while (index >= 0) {
            final int position = spanAll.size();
            final FillReplaceSpan span = new FillReplaceSpan(position, getMaxLength(position));
            spanAll.add(span);
            builder.setSpan(span, index, index + MARK.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (onClick != null) {
                        onClick.onClick((TextView) widget, position, span);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // The blank draws itself; no link colour or underline.
                }
            }, index, index + MARK.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = title.indexOf(MARK, index + MARK.length());
        }
        for (int i = 0; i < spanAll.size(); i++) {
            FillReplaceSpan span = spanAll.get(i);
            span.text = getText(myAnswers, i);
            span.selected = !submit && i == selection;
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        setSubmit(submit);
    }

    private int getMaxLength(int position) {
        int maxLength = 0;
        if (answers != null && position < answers.size() && answers.get(position) != null) {
            for (String answer : answers.get(position)) {
                if (answer != null) {
                    maxLength = Math.max(maxLength, answer.length());
                }
            }
        }
        return maxLength;
    }

    private static String getText(List<String> myAnswers, int position) {
        if (myAnswers == null || position >= myAnswers.size() || myAnswers.get(position) == null) {
            return "";
        }
        return myAnswers.get(position);
    }

    /**
     * Shows text in the blank at position.
     */
    public void setData(String text, int position) {
        if (position < 0 || position >= spanAll.size()) {
            return;
        }
        spanAll.get(position).text = text == null ? "" : text;
        refresh();
    }

    /**
     * Selects the blank at position.
     */
    public void setData(int position) {
        for (FillReplaceSpan span : spanAll) {
            span.selected = span.position == position;
        }
        refresh();
    }

    /**
     * Shows all answers again, e.g. after the question was switched.
     */
    public void setData(List<String> myAnswers) {
        for (int i = 0; i < spanAll.size(); i++) {
            spanAll.get(i).text = getText(myAnswers, i);
        }
        refresh();
    }

    /**
     * After submission each blank shows whether it holds one of its accepted answers.
     */
    public void setSubmit(boolean submit) {
        for (FillReplaceSpan span : spanAll) {
            span.submit = submit;
            span.right = submit && isRight(span);
            if (submit) {
                span.selected = false;
            }
        }
        refresh();
    }

    private boolean isRight(FillReplaceSpan span) {
        if (answers == null || span.position >= answers.size() || answers.get(span.position) == null) {
            return false;
        }
        String text = span.text.trim();
        if (text.isEmpty()) {
            return false;
        }
        for (String answer : answers.get(span.position)) {
            if (answer != null && answer.trim().equalsIgnoreCase(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empties every blank and drops the selection and the submitted state.
     */
    public void clearData() {
        for (FillReplaceSpan span : spanAll) {
            span.text = "";
            span.selected = false;
            span.submit = false;
            span.right = false;
        }
        refresh();
    }

    public List<FillReplaceSpan> getSpanAll() {
        return spanAll;
    }

    /**
     * The place of a blank inside the TextView, in the TextView's coordinates.
     */
    public RectF drawSpanRect(TextView textView, FillReplaceSpan span) {
        Layout layout = textView.getLayout();
        if (layout == null || !(textView.getText() instanceof Spanned)) {
            return new RectF();
        }
        Spanned text = (Spanned) textView.getText();
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);
        if (start < 0) {
            return new RectF();
        }
        int line = layout.getLineForOffset(start);
        float left = layout.getPrimaryHorizontal(start);
        int width = span.getSize(textView.getPaint(), text, start, end, null);
        RectF rect = new RectF(left, layout.getLineTop(line), left + width, layout.getLineBottom(line));
        rect.offset(textView.getTotalPaddingLeft() - textView.getScrollX(), textView.getTotalPaddingTop() - textView.getScrollY());
        return rect;
    }

    /**
     * Lays the input box over a blank: rect (from drawSpanRect) is moved from the TextView's
     * coordinates into those of the box's parent.
     */
    public void setEtXY(TextView textView, EditText editText, RectF rect) {
        if (rect == null || !(editText.getParent() instanceof View)) {
            return;
        }
        View parent = (View) editText.getParent();
        int[] textLocation = new int[2];
        int[] parentLocation = new int[2];
        textView.getLocationInWindow(textLocation);
        parent.getLocationInWindow(parentLocation);
        ViewGroup.LayoutParams params = editText.getLayoutParams();
        if (params != null) {
            params.width = Math.max(1, (int) rect.width());
            params.height = Math.max(1, (int) rect.height());
            editText.setLayoutParams(params);
        }
        editText.setX(textLocation[0] - parentLocation[0] + rect.left);
        editText.setY(textLocation[1] - parentLocation[1] + rect.top);
    }

    private void refresh() {
        if (textView != null && builder != null) {
            textView.setText(builder);
        }
    }
}
