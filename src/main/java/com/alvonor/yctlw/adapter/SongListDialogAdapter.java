/*
 * Binds the rows of a song request dialog. Each row shows the song name, with "(K歌)" appended for
 * K entries. The request button reads "移除" (remove) when the song is already in the requested list
 * and "点歌" (request) otherwise. The name is coloured S21B0FE when the row matches the current vId
 * and isK. A top arrow button is shown depending on selectPosition and keyWord, and a favourite
 * icon follows getIsfav. setIds and setSelectPosition update state and redraw all rows.
 */
package com.alvonor.yctlw.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ReadEntity;

import java.util.List;

public class SongListDialogAdapter extends BaseQuickAdapter<ReadEntity, BaseViewHolder> {

    /**
     * Holds the requested songs, not the displayed rows. The constructor fills it from the data
     * parameter, while its readEntities parameter becomes the base class's display list.
     */
    private List<ReadEntity> readEntities;//全部的点歌

    private String vId;
    private boolean isK;

    private String keyWord = "";
    private int selectPosition = 0;

    public SongListDialogAdapter(@LayoutRes int layoutResId, @Nullable List<ReadEntity> readEntities,
                                 List<ReadEntity> data,
                                 int selectPosition, String vId, boolean isK, String keyWord) {
        super(layoutResId, readEntities);
        this.readEntities = data;

        this.selectPosition = selectPosition;

        this.isK = isK;

        this.vId = vId;

        this.keyWord = keyWord;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ReadEntity item) {

        // Registers four child views for BaseQuickAdapter's child-click callback, which tells
        // apart request, top arrow, name and favourite taps.
        baseViewHolder.addOnClickListener(R.id.song_state_bt).addOnClickListener(R.id.top_arrow_bt)
                .addOnClickListener(R.id.song_name_tv)
                .addOnClickListener(R.id.collection_state_bt);

        String song_type = item.isK() ? "(K歌)" : "";


        baseViewHolder.setText(R.id.song_name_tv, item.getCourse_name() + song_type);

        //设置点歌按钮状态
        TextView songBt = baseViewHolder.getView(R.id.song_state_bt);

        boolean isAlreadyPlay = false;

        // A row counts as already requested only if an entry has the same isK flag and an equal
        // cid. The same cid as a K and a non-K song is tracked separately, and a null list means
        // none are requested.
        if (readEntities != null) {
            for (ReadEntity readEntity : readEntities) {
                if (readEntity.isK() == item.isK() && readEntity.getCid().equals(item.getCid())) {
                    isAlreadyPlay = true;
                    break;
                }
            }
        }

        if (isAlreadyPlay) {
            songBt.setBackground(ContextCompat.getDrawable(mContext,R.drawable
                    .s21b0ff_shape));
            songBt.setTextColor(ContextCompat.getColor(mContext,R.color.white));
            songBt.setText("移除");

        }
        else {
            songBt.setBackground(ContextCompat.getDrawable(mContext, R.drawable
                    .s21b0ff_rectangle));
            songBt.setTextColor(ContextCompat.getColor(mContext,R.color.A2));
            songBt.setText("点歌");
        }

        // The highlight needs a non-empty vId equal to the row's cid and a matching isK flag. Any
        // one failing gives the normal A2 colour.
        if (TextUtils.isEmpty(vId)||!vId.equals(item.getCid())||(item.isK() != isK))
            baseViewHolder.setTextColor(R.id.song_name_tv,ContextCompat.getColor
                    (mContext,R.color.A2));
        else baseViewHolder.setTextColor(R.id.song_name_tv, ContextCompat.getColor(mContext,R
                .color.S21B0FE));


        // In BaseQuickAdapter setGone's boolean means visible. With selectPosition 0 and no
        // keyword, rows 0 and 1 hide the arrow and rows from 2 on show it. Any other tab or a
        // keyword hides it on all rows.
        if (selectPosition == 0 && TextUtils.isEmpty(keyWord)) {

            if (baseViewHolder.getLayoutPosition() == 0 || baseViewHolder.getLayoutPosition() ==
                    1) {
                baseViewHolder.setGone(R.id.top_arrow_bt, false);
            } else {
                baseViewHolder.setGone(R.id.top_arrow_bt, true);
            }
        } else {
            baseViewHolder.setGone(R.id.top_arrow_bt, false);
        }

        Button collection_bt = baseViewHolder.getView(R.id.collection_state_bt);

        // Only isfav == 1 gets the grade_collection_2 icon; any other value gets
        // grade_collection_1.
        if (item.getIsfav() == 1) {
            collection_bt.setBackground(ContextCompat.getDrawable(mContext,R.drawable.grade_collection_2));
        } else {
            collection_bt.setBackground(ContextCompat.getDrawable(mContext,R.drawable.grade_collection_1));
        }

    }

    public void setIds(List<ReadEntity> dianReadEntities, String vId, boolean isk) {
        this.readEntities = dianReadEntities;
        this.vId = vId;
        this.isK = isk;
        notifyDataSetChanged();
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    /**
     * Stores the keyword without notifyDataSetChanged, so the arrow rule changes only when rows
     * are next rebound.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
