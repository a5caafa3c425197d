/*
 * Fills a grid with one cell per model name, reusing the header layout of QuestionModelAdapter.
 * The item at showModel gets the selected player icon and every other item gets the unselected
 * one. The selection is fixed at construction, so QuestionModelAdapter builds a new instance to
 * change it.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;

import java.util.List;

public class QuestionModelChildAdapter extends BaseAdapter {

    private List<String> models;
    private Context context;
    /**
     * Index of the marked item; a value outside 0..size-1 marks none.
     */
    private int showModel;

    public QuestionModelChildAdapter(Context context, List<String> models, int showModel) {
        this.context = context;
        this.models = models;
        this.showModel = showModel;
    }

    @Override
    public int getCount() {
        // models must be non-null here.
        return models.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.question_model_parent_item, parent, false);
            holderView.parentNameTv = convertView.findViewById(R.id.parent_name_tv);
            holderView.parentIv = convertView.findViewById(R.id.parent_iv);
            holderView.changeDubVoiceBg = convertView.findViewById(R.id.change_dub_voice_bg);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        holderView.parentNameTv.setText(models.get(position));
        // Both branches set the icon, so a recycled cell drops its old mark.
        if (showModel == position) {
            holderView.parentIv.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_player_selected));

        } else {
            holderView.parentIv.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_player_unselected));
        }
        // Hides the part of the shared layout that this grid does not use.
        holderView.changeDubVoiceBg.setVisibility(View.GONE);
        return convertView;
    }

    class HolderView {
        TextView parentNameTv;
        ImageView parentIv;
        LinearLayout changeDubVoiceBg;
    }
}
