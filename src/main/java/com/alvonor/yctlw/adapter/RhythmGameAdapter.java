/*
 * Binds rhythm-game word items to moving layouts. Each item gets a random horizontal offset, a
 * duration taken from its time, and a start value that depends on isStart and a per-position
 * multiplier. When an item's animation ends, the adapter passes that item's layout position to the
 * listener set through setOnAnimationListener.
 */
package com.alvonor.yctlw.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.RhythmGameActivity;
import com.alvonor.yctlw.entity.RhythmBean;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.views.RelativeMoveLayout;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;

public class RhythmGameAdapter extends BaseQuickAdapter<RhythmBean, BaseViewHolder> {
    private static final String TAG = "RhythmGameAdapter";
    private final RhythmGameActivity activity;

    /**
     * Chooses the fourth setAnimation argument: the item's time when true, and the time scaled by
     * the multiplier at that position when false.
     */
    public boolean isStart;

    public void setOnAnimationListener(InterfaceUtil.OnAnimationListener onAnimationListener) {
        this.onAnimationListener = onAnimationListener;
    }

    InterfaceUtil.OnAnimationListener onAnimationListener;

    /**
     * list holds one multiplier for each adapter position and must be at least as long as the
     * data.
     */
    public RhythmGameAdapter(Activity activity, List<Integer> list) {
        super(R.layout.item_rhythm_game);

        this.weakReference = new WeakReference<>(activity);
        this.activity = (RhythmGameActivity) weakReference.get();

        this.list = list;
    }

    WeakReference<Activity> weakReference;
    List<Integer> list;

    @Override
    protected void convert(BaseViewHolder helper, RhythmBean item) {
        // Tap handling goes through the adapter's item-child click listener for rl_content.
        helper.addOnClickListener(R.id.rl_content);

        RelativeMoveLayout layout = helper.getView(R.id.rl_content);
        helper.setText(R.id.tv_word, item.getWord());
        helper.setText(R.id.tv_new_word, item.getNewWord());
        // The new-word text is visible only when it is non-empty.
        if (!TextUtils.isEmpty(item.getNewWord())) {
            helper.setGone(R.id.tv_new_word, true);
        } else {
            helper.setGone(R.id.tv_new_word, false);
        }

        WindowManager windowManager = ((Activity) mContext).getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);

        // The horizontal offset is random, from 0 to 199.
        int left = new Random().nextInt(200);
        Log.i(TAG, "convert: i == " + helper.getLayoutPosition() + "time == " + item.getTime());
        // For a time of 1.5 the duration is 1500 ms. When isStart is false and the multiplier is
        // 3, the fourth argument is (3 - 1) * 1.5 = 3.0.
        if (isStart) {
            layout.setAnimation(left, borderY, (int) (item.getTime() * 1000), item.getTime());
        }else {
            layout.setAnimation(left, borderY, (int) (item.getTime() * 1000),(list.get(helper.getAdapterPosition())-1)*item.getTime());
        }
        layout.setOnAnimationListener(new InterfaceUtil.OnAnimationListener() {
            @Override
            public void onAnimationEnd(int i) {
                // Requires setOnAnimationListener to have been called before any animation ends,
                // because this call is made without a null check.
                onAnimationListener.onAnimationEnd(helper.getLayoutPosition());
            }
        });

    }

    /**
     * Read when each item is bound, so set it before binding for every item to use the same
     * border.
     */
    public void setBorderY(float y) {
        borderY = y;
    }

    float borderY;
}
