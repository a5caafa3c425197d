/*
 * Fills a ListView with a video's comments, one row per comment, built in code as a nickname in
 * gray above the content at size 15. Rows are recycled through a ViewHolder stored in the row's
 * tag. setListBeans replaces the whole list and redraws.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonor.yctlw.entity.VideoCommentEntity;

import java.util.List;

/**
 * The comments of a video, one row each: who wrote it and what.
 */
public class VideoCommentAdapter extends BaseAdapter {

    private Context context;
    private List<VideoCommentEntity.ListBean> listBeans;

    public VideoCommentAdapter(Context context, List<VideoCommentEntity.ListBean> listBeans) {
        this.context = context;
        this.listBeans = listBeans;
    }

    /**
     * The list is kept by reference, not copied; later changes to it show only after another
     * notifyDataSetChanged.
     */
    public void setListBeans(List<VideoCommentEntity.ListBean> listBeans) {
        this.listBeans = listBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return listBeans != null ? listBeans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // 12 dp converted to pixels: at density 2 that is 24 px on the sides and 12 px above
            // and below.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding / 2, padding, padding / 2);
            holder = new ViewHolder();
            holder.nameTv = new TextView(context);
            holder.nameTv.setTextColor(Color.GRAY);
            holder.contentTv = new TextView(context);
            holder.contentTv.setTextSize(15);
            layout.addView(holder.nameTv);
            layout.addView(holder.contentTv);
            // Keeping the holder in the tag lets a recycled row skip building its views and
            // finding its text views again.
            layout.setTag(holder);
            convertView = layout;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text is set on every call, so a recycled row never keeps the previous comment.
        VideoCommentEntity.ListBean bean = listBeans.get(position);
        holder.nameTv.setText(bean.getNickname());
        holder.contentTv.setText(bean.getContent());
        return convertView;
    }

    private static class ViewHolder {
        TextView nameTv;
        TextView contentTv;
    }
}
