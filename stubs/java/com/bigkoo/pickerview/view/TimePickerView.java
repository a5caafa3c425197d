// Stand-in for Android-PickerView's TimePickerView: a panel (at the bottom, or a centred dialog)
// with cancel, title and confirm over one number wheel per shown field (year, month, day, hour,
// minute, second). Confirm hands the chosen time, kept within the range, to the listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final PickerOptions options;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final Calendar date = Calendar.getInstance();
    private Dialog dialog;

    public TimePickerView(PickerOptions options) {
        this.options = options;
    }

    public void setDate(Calendar date) {
        this.date.setTimeInMillis(date.getTimeInMillis());
        if (dialog != null) {
            showDate();
        }
    }

    public void show() {
        if (dialog == null) {
            dialog = createDialog(options.context);
        }
        showDate();
        dialog.show();
    }

    private Dialog createDialog(Context context) {
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(options.cancelable);
        d.setCanceledOnTouchOutside(options.cancelable);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(options.bgColorWheel);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(options.bgColorTitle);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text(context, options.textCancel, options.textColorCancel, options.textSizeContent);
        TextView title = text(context, options.textTitle, options.textColorTitle, options.textSizeTitle);
        title.setGravity(Gravity.CENTER);
        TextView submit = text(context, options.textSubmit, options.textColorSubmit, options.textSizeContent);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);

        LinearLayout columns = new LinearLayout(context);
        columns.setGravity(Gravity.CENTER);
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> fitDays());
            wheels[i] = wheel;
            if (options.type.length > i && options.type[i]) {
                columns.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                TextView label = text(context, options.labels[i], options.textColorTitle, options.textSizeContent);
                // the wheels share the width left beside the labels, so that all fit on a phone
                label.setPadding(0, label.getPaddingTop(), 0, label.getPaddingBottom());
                columns.addView(label);
            }
        }
        root.addView(columns);
        cancel.setOnClickListener(v -> {
            d.dismiss();
            if (options.cancelListener != null) {
                options.cancelListener.onClick(v);
            }
        });
        submit.setOnClickListener(v -> {
            d.dismiss();
            if (options.timeSelectListener != null) {
                options.timeSelectListener.onTimeSelect(selected().getTime(), v);
            }
        });
        d.setContentView(root);
        // Without isDialog, this stub still shows a Dialog, stretched across the bottom of the
        // screen. The library instead adds the panel to the activity's window content.
        if (!options.isDialog && d.getWindow() != null) {
            d.getWindow().setGravity(Gravity.BOTTOM);
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return d;
    }

    private TextView text(Context context, String s, int color, int sizeSp) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private void showDate() {
        Calendar shown = clamp(date);
        // With no range set, the year wheel spans the shown year plus or minus 100, unlike the
        // library's default of 1900 to 2100.
        int minYear = options.startDate != null ? options.startDate.get(Calendar.YEAR) : shown.get(Calendar.YEAR) - 100;
        int maxYear = options.endDate != null ? options.endDate.get(Calendar.YEAR) : shown.get(Calendar.YEAR) + 100;
        // Only the years of the range bound the wheels, unlike the library, which also narrows the
        // month and day wheels at each end. Here an earlier or later month or day can still be
        // picked, and selected() clamps it to the nearest end on confirm.
        range(wheels[0], minYear, Math.max(minYear, maxYear));
        range(wheels[1], 1, 12);
        range(wheels[3], 0, 23);
        range(wheels[4], 0, 59);
        range(wheels[5], 0, 59);
        wheels[0].setValue(shown.get(Calendar.YEAR));
        wheels[1].setValue(shown.get(Calendar.MONTH) + 1);
        fitDays();
        wheels[2].setValue(shown.get(Calendar.DAY_OF_MONTH));
        wheels[3].setValue(shown.get(Calendar.HOUR_OF_DAY));
        wheels[4].setValue(shown.get(Calendar.MINUTE));
        wheels[5].setValue(shown.get(Calendar.SECOND));
    }

    private void range(NumberPicker wheel, int min, int max) {
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setWrapSelectorWheel(options.cyclic);
    }

    /** The day wheel runs to the length of the chosen month. */
    private void fitDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
        range(wheels[2], 1, c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private Calendar selected() {
        Calendar c = Calendar.getInstance();
        c.clear();
        for (int i = 0; i < FIELDS.length; i++) {
            if (options.type.length > i && options.type[i]) {
                c.set(FIELDS[i], i == 1 ? wheels[i].getValue() - 1 : wheels[i].getValue());
            } else if (i < 3) {
                c.set(FIELDS[i], date.get(FIELDS[i]));
            }
        }
        return clamp(c);
    }

    private Calendar clamp(Calendar c) {
        Calendar result = (Calendar) c.clone();
        if (options.startDate != null && result.before(options.startDate)) {
            result.setTimeInMillis(options.startDate.getTimeInMillis());
        }
        if (options.endDate != null && result.after(options.endDate)) {
            result.setTimeInMillis(options.endDate.getTimeInMillis());
        }
        return result;
    }
}
