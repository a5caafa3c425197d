/*
 * Shows lyric lines as styled text. The row whose layout position equals the stored `position`
 * gets the FFE56F colour resource as its background; every other row gets the background colour.
 * Rows with empty or null content are hidden. `setPosition` redraws all rows so the highlight
 * follows the current line.
 */
package com.alvonor.yctlw.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.lrc.LrcTimeItem;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class VideoLrcAdapter extends BaseQuickAdapter<LrcTimeItem, BaseViewHolder> {
    private int position;

    public VideoLrcAdapter(int layoutResId, List<LrcTimeItem> data, int position) {
        super(layoutResId, data);
        this.position = position;
    }

    @Override
    protected void convert(BaseViewHolder helper, LrcTimeItem item) {
        // `position` is compared with the layout position in the full list, and hidden empty rows
        // still count. Both branches set a colour so that recycled rows lose an old highlight.
        if (helper.getLayoutPosition() == position){
            helper.setBackgroundColor(R.id.video_lrc_adapter_content, ContextCompat.getColor(mContext,R.color.FFE56F));
        }else {
            helper.setBackgroundColor(R.id.video_lrc_adapter_content, ContextCompat.getColor(mContext,R.color.background));
        }
        helper.setText(R.id.video_lrc_adapter_content, Utils.getSpanned(item.content,false,"#21B0FE",true));
        // The text is set before this check, but a row with empty or null content is hidden as a
        // whole item view.
        if (TextUtils.isEmpty(item.content)){
            helper.itemView.setVisibility(View.GONE);
        }else {
            helper.itemView.setVisibility(View.VISIBLE);
        }
    }

    public void setPosition(int position) {
        this.position = position;
        notifyDataSetChanged();
    }
}
