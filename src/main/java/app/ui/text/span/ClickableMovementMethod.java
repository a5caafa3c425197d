/*
 * Gives image spans inside text a tap action: on finger lift the touch point is mapped to a
 * character offset, and a ClickableImageSpan covering that offset gets onClick. Every other touch
 * goes to the usual link handling.
 */
package app.ui.text.span;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * LinkMovementMethod that also hands a tap on a ClickableImageSpan to its onClick.
 */
public class ClickableMovementMethod extends LinkMovementMethod {
    private static ClickableMovementMethod instance;

    /**
     * One shared instance, created on the first call, serves every TextView that uses this
     * movement method.
     */
    public static ClickableMovementMethod getInstance() {
        if (instance == null) {
            instance = new ClickableMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Padding is removed and scroll added to reach layout coordinates, e.g. a lift at x=50
            // with 10 px left padding and no scroll is x=40 in the layout.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            // A zero-width range at the offset returns the spans covering that character; only the
            // first one is clicked, and returning true stops a link span at the same place from
            // firing too.
            ClickableImageSpan[] spans = buffer.getSpans(offset, offset, ClickableImageSpan.class);
            if (spans.length > 0) {
                spans[0].onClick(widget);
                return true;
            }
        }
        // Presses, moves and lifts that miss an image span get LinkMovementMethod's normal
        // handling.
        return super.onTouchEvent(widget, buffer, event);
    }
}
