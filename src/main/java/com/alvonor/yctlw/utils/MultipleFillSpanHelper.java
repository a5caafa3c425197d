package com.alvonor.yctlw.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.alvonor.yctlw.R;

import java.util.List;

/**
 * 类描述：多选听力题题干中的填空(FillSpanHelper，使用应用的主色)
 */
public class MultipleFillSpanHelper extends FillSpanHelper {
    /**
     * Light fill behind the selected blank.
     */
    private static final int SELECT_BG_COLOR = 0x330AB3F0;

    public interface SpanClickLister extends FillSpanHelper.SpanClickLister {
    }

    public MultipleFillSpanHelper(Context context, int selectPosition, String title, TextView textView, boolean isSubmit,
                                  List<String> answers, List<String> userAnswers, SpanClickLister spanClickLister) {
        super(context, selectPosition, title, textView, isSubmit, answers, userAnswers,
                ContextCompat.getColor(context, R.color.title_bar_bg_color), SELECT_BG_COLOR,
                ContextCompat.getColor(context, R.color.title_bar_bg_color),
                ContextCompat.getColor(context, R.color.A2), spanClickLister, null);
    }
}
