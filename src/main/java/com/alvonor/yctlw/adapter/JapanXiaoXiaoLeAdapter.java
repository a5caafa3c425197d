/*
 * Binds tiles of a matching-game grid. Each tile shows its Japanese text on a shaped background
 * while shown and becomes an empty transparent gap once hidden, so the grid layout does not shift.
 * Pressing a shown tile hands its view holder to the TouchListener given at construction.
 */
package com.alvonor.yctlw.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.JapanXiaoXiaoLeEntity;

import java.util.List;

public class JapanXiaoXiaoLeAdapter extends BaseQuickAdapter<JapanXiaoXiaoLeEntity.Child, BaseViewHolder> {
    private TouchListener touchListener;

    public interface TouchListener {
        void onTouch(RecyclerView.ViewHolder holder);
        void onUp();
    }

    public JapanXiaoXiaoLeAdapter(int layoutResId, List<JapanXiaoXiaoLeEntity.Child> data, TouchListener touchListener) {
        super(layoutResId, data);
        this.touchListener = touchListener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final JapanXiaoXiaoLeEntity.Child item) {
        final TextView nameTv = helper.getView(R.id.xiao_xiao_le_name_tv);

        // A recycled tile left at zero scale is restored to full size, opacity and position so
        // that the new item is visible.
        if (nameTv.getScaleY() == 0) {
            nameTv.setScaleX(1);
            nameTv.setScaleY(1);
            nameTv.setAlpha(1);
            nameTv.setTranslationX(0);
            nameTv.setTranslationY(0);
        }
        String showName;
        if (item.isShow()) {
            showName = item.getJapan();
            nameTv.setBackground(ContextCompat.getDrawable(mContext, R.drawable.s21b0ff_eeeeee_shape));
        } else {
            nameTv.setBackground(ContextCompat.getDrawable(mContext, R.color.transparent));
            showName = "";
        }
        // Show type 0 draws the text red; every other value uses A2.
        if (item.getShowType() == 0) {
            nameTv.setTextColor(ContextCompat.getColor(mContext, R.color.red));
        } else {
            nameTv.setTextColor(ContextCompat.getColor(mContext, R.color.A2));
        }
        nameTv.setText(showName);
        // Returning true consumes every event, so the tile keeps receiving the rest of the
        // gesture; only ACTION_DOWN on a shown tile reaches the listener, and a null listener is
        // ignored.
        nameTv.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (item.isShow()) {
                    if (touchListener != null) {
                        touchListener.onTouch(helper);
                    }
                }
            }
            return true;
        });

    }


}
