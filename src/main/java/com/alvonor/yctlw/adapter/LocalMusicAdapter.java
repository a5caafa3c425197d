/*
 * Lists music entries in a ListView, showing each title and its size in megabytes, and colours the
 * title of the row whose index matches the play position. Rows are recycled through a holder kept
 * in the view tag. initPlayPosition and initData change that state and redraw every row. A click
 * listener for each row's play view is set separately.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.utils.InterfaceUtil;

import java.text.DecimalFormat;
import java.util.List;

public class LocalMusicAdapter extends BaseAdapter {

    private List<MusicBean> musicBeans;
    private Context context;
    /**
     * Defaults to 0, so the first row is coloured as playing until initPlayPosition is called.
     */
    private int playPosition;
    private InterfaceUtil.OnTypeClickListener onTypeClickListener;

    /**
     * "#.00" always prints two decimals and prints no integer digit for values under one.
     */
    private DecimalFormat df;

    public LocalMusicAdapter(List<MusicBean> musicBeans, Context context) {
        this.musicBeans = musicBeans;
        this.context = context;
        df = new DecimalFormat("#.00");
    }

    @Override
    public int getCount() {
        // musicBeans must not be null, since this count has no null check.
        return musicBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holderView = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.local_music_adapter, parent, false);
            holderView = new HolderView();
            holderView.musicTitle = (TextView) convertView.findViewById(R.id.local_adapter_music_title);
            holderView.musicSize = (TextView) convertView.findViewById(R.id.local_adapter_music_size);
            holderView.play = (TextView) convertView.findViewById(R.id.local_adapter_music_play);
            // Every inflated row starts with its play view hidden, and getView does not change
            // that visibility afterwards.
            holderView.play.setVisibility(View.GONE);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        // Both branches set the colour so a recycled row does not keep the playing colour.
        if (playPosition == position) {
            holderView.musicTitle.setTextColor(ContextCompat.getColor(context, R.color.list_item_text_color_2));
        } else {
            holderView.musicTitle.setTextColor(ContextCompat.getColor(context, R.color.A2));
        }

        holderView.play.setOnClickListener((view) -> {
                if (onTypeClickListener != null) {
                    onTypeClickListener.onTypeClickListener(position, position);
                }
        });

        holderView.musicTitle.setText(musicBeans.get(position).getTitle());

        // Bytes become megabytes, are formatted to two decimals and then parsed back to Double,
        // which drops trailing zeros and restores a leading zero. For example, 3670016 bytes gives
        // 3.5, then "3.50", then "3.5M". 524288 bytes gives 0.5, then ".50", then "0.5M".
        String size = Double.valueOf(df.format(musicBeans.get(position).getSize() / 1024.0 / 1024.0)) + "M";
        holderView.musicSize.setText(size);

        return convertView;
    }

    class HolderView {
        TextView musicTitle;
        TextView musicSize;
        TextView play;
    }

    /**
     * Stores the index and redraws so the old row loses the playing colour and the new row gains
     * it.
     */
    public void initPlayPosition(int playPosition) {
        this.playPosition = playPosition;
        notifyDataSetChanged();
    }

    public void initData(List<MusicBean> musicBeans) {
        this.musicBeans = musicBeans;
        notifyDataSetChanged();
    }

    public void setOnTypeClickListener(InterfaceUtil.OnTypeClickListener onTypeClickListener) {
        this.onTypeClickListener = onTypeClickListener;
    }
}
