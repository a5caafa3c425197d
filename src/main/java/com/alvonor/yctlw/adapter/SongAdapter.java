/*
 * Lists ReadEntity songs, each row showing the course name and "编号:" (number) with the cid. The
 * name at the remembered position is coloured list_item_text_color_2 and every other one A2. The
 * play button is registered as a child click, so BaseQuickAdapter's child-click listener receives
 * it.
 */
package com.alvonor.yctlw.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ReadEntity;

import java.util.List;

public class SongAdapter extends BaseQuickAdapter<ReadEntity, BaseViewHolder> {


    /**
     * Starts at -1, so no row is highlighted until setPosition is called, because layout positions
     * start at 0.
     */
    private int position = -1;


    public SongAdapter(@LayoutRes int resId, @Nullable List<ReadEntity> readEntities) {
        super(resId, readEntities);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ReadEntity readEntity) {

        baseViewHolder.setText(R.id.song_name_tv, readEntity.getCourse_name());

        baseViewHolder.setText(R.id.song_id_tv, "编号:" + readEntity.getCid());

        baseViewHolder.addOnClickListener(R.id.song_play_bt);
        if (position == baseViewHolder.getLayoutPosition())
            baseViewHolder.setTextColor(R.id.song_name_tv, ContextCompat.getColor(mContext,R
                    .color.list_item_text_color_2));
        else baseViewHolder.setTextColor(R.id.song_name_tv,ContextCompat.getColor(mContext,R
                .color.A2)
        );
    }

    /**
     * Stores the highlighted position and redraws all rows, so the old highlight clears and the
     * new one appears.
     */
    public void setPosition(int position) {
        this.position = position;
        notifyDataSetChanged();
    }
}
