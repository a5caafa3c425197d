/*
 * Counts down on a TextView: on each tick the view is made unclickable, given a grey background
 * and shows the remaining whole seconds; on finish it shows a fixed retry label and becomes
 * clickable again.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.alvonor.yctlw.R;

public class CountDownTimerUtils extends CountDownTimer {

    // 计时过程显示
    private TextView mTextView;
    private String time;
    private Context context;
    public CountDownTimerUtils(Context context, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
        this.context = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {

        mTextView.setClickable(false);
        // Seconds are truncated and padded to two digits: 9500 ms gives "09s", 12000 ms gives
        // "12s".
        if(millisUntilFinished/1000<10){
            time="0"+millisUntilFinished/1000;
        }else {
            time=""+millisUntilFinished/1000+"";
        }
        mTextView.setText(time + "s");
        mTextView.setBackgroundResource(R.drawable.f4f4f4_gray_shape);
        SpannableString spannableString=new SpannableString(mTextView.getText().toString());
        // The color span covers characters 0 to 3, the whole label below 100 seconds; a
        // three-digit count leaves the trailing s uncolored.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.C2C2C2)),0,3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
    }

    @Override
    public void onFinish() {
        // Resets text, clickability and background from the ticking state.
        mTextView.setText("重新获取");
        mTextView.setClickable(true);
        mTextView.setBackgroundResource(R.drawable.main_tra_color_shape);

    }
}
