/*
 * Lists the lyric display modes by name. Each item's own `isShow` flag decides its checked or
 * unchecked background and whether its index marker is visible. Selection state is therefore held
 * in the items, and toggling it needs the data to change and the adapter to be notified.
 */
package com.alvonor.yctlw.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.VideoLrcSetEntity;

import java.util.List;

public class VideoLrcSetModelNameAdapter extends BaseQuickAdapter<VideoLrcSetEntity.LrcModel, BaseViewHolder> {
    private int position;
    public VideoLrcSetModelNameAdapter(int layoutResId, List<VideoLrcSetEntity.LrcModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoLrcSetEntity.LrcModel item) {
        // Both branches set the background and marker, so a recycled row never keeps the previous
        // item's checked look.
        if(item.isShow()){ //初始值是否选中
            helper.setBackgroundRes(R.id.video_lrc_show, R.drawable.exo_lrc_check);
            helper.setVisible(R.id.video_lrc_show_index, true);
        }
        else {
            helper.setBackgroundRes(R.id.video_lrc_show, R.drawable.exo_lrc_uncheck);
            helper.setVisible(R.id.video_lrc_show_index, false);
        }

        helper.setText(R.id.video_lrc_show, item.getModelName());
    }

}
