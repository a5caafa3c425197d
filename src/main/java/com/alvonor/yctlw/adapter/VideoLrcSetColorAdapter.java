/*
 * Lists the colour choices for the lyric background. Each cell is filled with its colour and shows
 * its name. The text is black when the colour equals the transparent resource and the background
 * colour otherwise, so the name stays readable. Only the cell at the stored `position` shows its
 * index marker. `setPosition` redraws the list, and `getPosition` reads it back.
 */
package com.alvonor.yctlw.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.VideoLrcSetEntity;

import java.util.List;

public class VideoLrcSetColorAdapter extends BaseQuickAdapter<VideoLrcSetEntity.LrcBgColorModel, BaseViewHolder> {
    private int position;
    public VideoLrcSetColorAdapter(int layoutResId, List<VideoLrcSetEntity.LrcBgColorModel> data, int position) {
        super(layoutResId, data);
        this.position = position;
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoLrcSetEntity.LrcBgColorModel item) {
        TextView tvBgColor = helper.getView(R.id.lrc_bg_color);
        // Compares resolved colour ints. The item's colour must be exactly the int that the
        // transparent resource resolves to for the black text to be used.
        if(item.getBgColor() == ContextCompat.getColor(mContext,R.color.transparent)){
            tvBgColor.setTextColor(ContextCompat.getColor(mContext,R.color.black));
        }
        else {
            tvBgColor.setTextColor(ContextCompat.getColor(mContext,R.color.background));
        }
        tvBgColor.setBackgroundColor(item.getBgColor());
        tvBgColor.setText(item.getColorBgName());
        // BaseViewHolder.setVisible hides the marker with INVISIBLE, not GONE, so its space is
        // kept and cells keep the same size.
        if(position == helper.getLayoutPosition()){
            helper.setVisible(R.id.lrc_bg_color_index, true);
        }
        else {
            helper.setVisible(R.id.lrc_bg_color_index, false);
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
