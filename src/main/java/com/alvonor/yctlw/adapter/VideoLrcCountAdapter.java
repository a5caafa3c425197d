/*
 * Draws a strip of numbered lyric slots. The slot at the stored `position` gets the second
 * background and all others get the first. Slots with empty content show blank text; the rest show
 * their `index`. `setPosition` redraws the strip, and `getPosition` reads the current slot back.
 */
package com.alvonor.yctlw.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.LrcCountEntity;

import java.util.List;

public class VideoLrcCountAdapter extends BaseQuickAdapter<LrcCountEntity, BaseViewHolder> {
    private int position;
    public VideoLrcCountAdapter(int layoutResId, List<LrcCountEntity> data, int position) {
        super(layoutResId, data);
        this.position = position;
    }

    @Override
    protected void convert(BaseViewHolder helper, LrcCountEntity item) {
        if(position == helper.getLayoutPosition()){
            helper.setBackgroundRes(R.id.video_lrc_position, R.drawable.video_lrc_bg_2);
        }
        else{
            helper.setBackgroundRes(R.id.video_lrc_position, R.drawable.video_lrc_bg_1);
        }

        if(TextUtils.isEmpty(item.content)){
            helper.setText(R.id.video_lrc_position, "");
        }
        else {
            // "%1$s" formats the first argument as a string, so an index of 7 shows "7".
            helper.setText(R.id.video_lrc_position, String.format("%1$s", item.index));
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
