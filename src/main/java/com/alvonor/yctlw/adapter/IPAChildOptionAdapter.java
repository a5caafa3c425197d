/*
 * Lists the sound options for one IPA group, each with a text cell and a play button. Taps are
 * passed to the host through ItemClick as a type (1 for the play button, 0 for the text) and the
 * row position. The title given at construction decides whether play buttons are shown. initData
 * replaces the options and rebinds.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvonor.yctlw.R;

import java.util.List;

public class IPAChildOptionAdapter extends BaseAdapter {

    /**
     * Must not be null, because getCount calls size on it directly.
     */
    private List<String> options;
    private Context context;
    private ItemClick itemClick;
    /**
     * Must not be null, because every bind calls contains on it.
     */
    private String title;

    public IPAChildOptionAdapter(List<String> options, Context context, String title) {
        this.options = options;
        this.context = context;
        this.title = title;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ipa_child_fragment_option, parent, false);
            holderView = new HolderView();
            holderView.optionTv =  convertView.findViewById(R.id.ipa_child_fragment_grid_option);
            holderView.optionPlay =  convertView.findViewById(R.id.ipa_child_fragment_grid_option_play);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        // Listeners are set again on each bind, so a recycled row reports its current position. If
        // no ItemClick is set yet, taps are ignored.
        holderView.optionPlay.setOnClickListener(v -> {
            if (itemClick != null) {
                itemClick.onItemClick(1, position);
            }
        });
        holderView.optionTv.setOnClickListener(v -> {
            if (itemClick != null) {
                itemClick.onItemClick(0, position);
            }
        });
        holderView.optionTv.setText(options.get(position));
        // These sound groups have no play button
        if (title.contains("[st]-[sd]\u3001[sk]-[sg]\u3001[sp]-[sb]") || title.contains("[kr]-[kw]\u3001[gr]-[gw]")) {
            holderView.optionPlay.setVisibility(View.GONE);
        } else {
            holderView.optionPlay.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public void initData(List<String> options) {
        this.options = options;
        notifyDataSetChanged();
    }

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    private class HolderView {
        TextView optionTv;
        ImageButton optionPlay;
    }

    /**
     * type is 1 for the play button and 0 for the option text. position is the row index.
     */
    public interface ItemClick {
        void onItemClick(int type, int position);
    }
}
