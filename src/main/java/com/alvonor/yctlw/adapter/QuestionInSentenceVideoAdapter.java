/*
 * Lists video paths by file name only, shows the row at playPosition in the S4DCC4D color and the
 * others in A2; setPlayPosition moves that highlight and redraws the list.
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

import java.util.List;

public class QuestionInSentenceVideoAdapter extends BaseAdapter {
    private List<String> videos;
    private Context context;
    /**
     * Index of the row to highlight; a value outside 0..size-1 highlights no row.
     */
    private int playPosition;

    public QuestionInSentenceVideoAdapter(List<String> videos, Context context, int playPosition) {
        this.videos = videos;
        this.context = context;
        this.playPosition = playPosition;
    }

    @Override
    public int getCount() {
        return videos != null ? videos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return videos != null ? videos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.h_s_question_in_sentence_fragment_adapter, parent, false);
            holderView.videoName = convertView.findViewById(R.id.h_s_question_in_sentence_text_fragment_adapter_tv);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        String path = videos.get(position);
        // Keeps the text after the last "/", so "a/b/c.mp4" becomes "c.mp4". With no slash,
        // lastIndexOf gives -1 and substring(0) keeps the whole path.
        path = path.substring(path.lastIndexOf("/") + 1);
        holderView.videoName.setText(path);

        // Both branches set a color so that a recycled row does not keep an old highlight.
        if (playPosition == position) {
            holderView.videoName.setTextColor(ContextCompat.getColor(context, R.color.S4DCC4D));
        } else {
            holderView.videoName.setTextColor(ContextCompat.getColor(context, R.color.A2));
        }

        return convertView;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
        notifyDataSetChanged();
    }

    class HolderView {
        TextView videoName;
    }
}
