/*
 * Draws a row of level markers that reads as a filled bar. Each Integer item is compared against
 * one stored threshold, `position`. Items at or below the threshold get `selectRes` as their
 * background and the rest get `unselectRes`. `setPosition` moves the threshold and redraws every
 * item.
 */
package com.alvonor.yctlw.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;

import java.util.List;

public class VideoCommentLevelAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private int position;
    private int selectRes;
    private int unselectRes;

    public VideoCommentLevelAdapter(int layoutResId, List<Integer> data, int position, int selectRes, int unselectRes) {
        super(layoutResId, data);
        this.position = position;
        this.selectRes = selectRes;
        this.unselectRes = unselectRes;
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        // Unboxes `item`, so a null item would throw. Example: with position 3 and items 1 to 5,
        // items 1, 2 and 3 get selectRes and items 4 and 5 get unselectRes.
        if (position >= item) {
            helper.setBackgroundRes(R.id.video_comment_level_adapter_bg, selectRes);
        } else {
            helper.setBackgroundRes(R.id.video_comment_level_adapter_bg, unselectRes);
        }
    }

    public void setPosition(int position) {
        this.position = position;
        notifyDataSetChanged();
    }

    public int getPosition() {
        return position;
    }
}
