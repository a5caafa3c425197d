// Stand-in for ReadMoreTextView (com.borjabravo.readmoretextview): a TextView that shows a long
// text cut short with a "more" mark; a tap shows it all, another tap cuts it again.
package com.borjabravo.readmoretextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ReadMoreTextView extends TextView {
    private static final int TRIM_LENGTH = 240;
    private static final String MORE = "... 更多";

    private CharSequence fullText;
    private boolean trimmed = true;

    public ReadMoreTextView(Context context) {
        this(context, null);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            trimmed = !trimmed;
            show();
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        fullText = text;
        trimmed = true;
        show(type);
    }

    private void show() {
        show(BufferType.NORMAL);
    }

    private void show(BufferType type) {
        CharSequence shown = fullText;
        if (trimmed && fullText != null && fullText.length() > TRIM_LENGTH) {
            shown = fullText.subSequence(0, TRIM_LENGTH) + MORE;
        }
        super.setText(shown, type);
    }
}
