/*
 * Shows store entries with an icon, name and version, plus a button whose label and colour depend
 * on whether the entry has an update. Searching does not remove rows. setSearchString stores the
 * text and redraws, and getView then hides the background layout of each entry whose name lacks
 * that text, so getCount still reports the full list.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.StoreEntity;

import java.util.List;

public class StoreAdapter extends BaseAdapter {
    private Context context;
    private List<StoreEntity> storeEntities;
    /**
     * Null or empty means no filter. Otherwise getView keeps only entries whose name contains this
     * text.
     */
    private String searchString;

    public StoreAdapter(Context context, List<StoreEntity> storeEntities) {
        this.context = context;
        this.storeEntities = storeEntities;
    }

    @Override
    public int getCount() {
        return storeEntities.size();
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
        MyHolder holder;
        if (convertView == null) {
            holder = new MyHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.download_app_item, parent,
                    false);
            holder.iconIv = convertView.findViewById(R.id.store_icon);
            holder.nameTv = convertView.findViewById(R.id.store_name);
            holder.uploadBt = convertView.findViewById(R.id.store_upload);
            holder.versionTv = convertView.findViewById(R.id.store_version);
            holder.itemBg = convertView.findViewById(R.id.item_bg);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        Glide.with(context).load(storeEntities.get(position).getLogo()).into(holder.iconIv);
        holder.nameTv.setText(storeEntities.get(position).getName());
        holder.versionTv.setText(storeEntities.get(position).getVersionName());
        // Both branches set colour and text, so a recycled button never keeps the other state's
        // label.
        if (storeEntities.get(position).isRenew()) {
            holder.uploadBt.setTextColor(ContextCompat.getColor(context, R.color.red));
            holder.uploadBt.setText("升级");
        } else {
            holder.uploadBt.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color2));
            holder.uploadBt.setText("打开");
        }
        // Visibility is set on every path because rows are reused across positions. With the
        // search "Map", an entry named "Maps" stays visible, while one named "map" is hidden
        // because contains is case-sensitive.
        if (TextUtils.isEmpty(searchString)) {
            holder.itemBg.setVisibility(View.VISIBLE);
        } else {
            if (storeEntities.get(position).getName().contains(searchString)) {
                holder.itemBg.setVisibility(View.VISIBLE);
            } else {
                holder.itemBg.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * This only swaps the list reference and, unlike setSearchString, does not call
     * notifyDataSetChanged, so the rows redraw only when that happens elsewhere.
     */
    public void initData(List<StoreEntity> storeEntities) {
        this.storeEntities = storeEntities;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
        notifyDataSetChanged();
    }

    class MyHolder {
        TextView nameTv, versionTv;
        Button uploadBt;
        ImageView iconIv;
        LinearLayout itemBg;
    }
}
