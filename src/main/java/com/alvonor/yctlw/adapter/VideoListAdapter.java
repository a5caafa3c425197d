/*
 * Lists the numbered parts of a video. Each row shows a 1-based number taken from its layout
 * position. The part whose cid equals the stored `videoId` gets the current-item colours. The
 * other parts are styled by whether their score is zero. A dubbing label is shown or hidden from
 * `is_dubbing`, and a difficulty text is always set.
 */
package com.alvonor.yctlw.adapter;

import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.NumVideo;

import java.util.List;

public class VideoListAdapter extends BaseQuickAdapter<NumVideo.ListBean, BaseViewHolder> {
    private String videoId;

    public VideoListAdapter(int layoutResId, List<NumVideo.ListBean> data, String videoId) {
        super(layoutResId, data);
        this.videoId = videoId;
    }

    @Override
    protected void convert(BaseViewHolder helper, NumVideo.ListBean item) {
        // Layout position is 0-based, so the first row shows "1", the second "2", and so on.
        helper.setText(R.id.video_list_adapter_num_tv, String.valueOf(helper.getLayoutPosition() + 1));
        // `getCid()` is dereferenced, so a null cid throws. A null videoId only means no row
        // matches.
        if (item.getCid().equals(videoId)) {
            helper.setTextColor(R.id.video_list_adapter_num_tv, ContextCompat.getColor(mContext,R.color.background));
            helper.setBackgroundRes(R.id.video_list_adapter_num_tv, R.drawable.s21b0ff_shape);
        } else {
            helper.setTextColor(R.id.video_list_adapter_num_tv, ContextCompat.getColor(mContext,R.color.A2));
            // A score of 0 gets the plain white shape; any other score gets the tinted shape.
            if (item.getScore() == 0){
                helper.setBackgroundRes(R.id.video_list_adapter_num_tv, R.drawable.s21b0ff_white_shape);
            }else {
                helper.setBackgroundRes(R.id.video_list_adapter_num_tv, R.drawable.s21b0ff_s80eeeeee_shape);
            }
        }
        // BaseViewHolder.setGone(id, visible) shows the view when `visible` is true and sets it to
        // GONE otherwise. So `is_dubbing == 0` hides the dubbing label.
        if (item.getIs_dubbing() == 0) {
            helper.setGone(R.id.video_list_adapter_dub_tv,false);
        } else {
            helper.setGone(R.id.video_list_adapter_dub_tv,true);
        }
        helper.setText(R.id.video_list_adapter_diff_tv,"难度:"+item.getDiff());
    }

    /**
     * Does not refresh the list; the caller must notify the adapter before the highlight moves to
     * the new row.
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
