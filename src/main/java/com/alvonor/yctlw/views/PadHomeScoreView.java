package com.alvonor.yctlw.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;

public class PadHomeScoreView extends View {
    public final float baseWidth;
    public final float extraHeight;
    public int mode;
    public double scale;
    public double score;

    public PadHomeScoreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        baseWidth = context.getResources().getDimension(R.dimen.dp_106);
        extraHeight = context.getResources().getDimension(R.dimen.dp_30);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PadHomeScoreView);
        mode = typedArray.getInt(0, 0);
    }

    /**
     * maxScore is the full-scale maximum, raised to at least 100, and score is what gets drawn. For
     * example, a 106 px baseWidth with maximum 80 gives scale 1.06, so score 50 measures 53 px
     * plus extraHeight. Before the first call, scale is 0.
     */
    public void setScore(double maxScore, double score) {
        this.score = score;
        if (maxScore < 100) maxScore = 100;
        scale = baseWidth / maxScore;
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
        if(!MusicApplication.isPad){
            widthMeasureSpec-=20;
        }
        int width = mode == 1 ? widthMeasureSpec - 16 : widthMeasureSpec;
        setMeasuredDimension(width, (int) (score * scale + extraHeight));
    }
}
