/*
 * Lists requests to join groups in a ListView, one row per GroupMessageUtil entry. Taps on a row's
 * agree and refuse buttons go to a single listener as a type code plus the row position. Rows are
 * recycled through a ViewHolder kept in the view's tag, so getView rebinds every field on each
 * call. initData can swap the list later and redraw it. The listener can be set at any time,
 * because each click reads the field only when it fires.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.GroupMessageUtil;
import com.alvonor.yctlw.utils.InterfaceUtil;

import java.util.List;

public class GroupMessageAdapter extends BaseAdapter {
    private List<GroupMessageUtil> groupMessageUtils;
    private Context context;
    /**
     * Null until setOnTypeClickListener is called, and the click handlers drop taps while it is
     * null.
     */
    private InterfaceUtil.OnTypeClickListener onTypeClickListener;

    public GroupMessageAdapter(List<GroupMessageUtil> groupMessageUtils, Context context) {
        this.groupMessageUtils = groupMessageUtils;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return groupMessageUtils == null ? 0 : groupMessageUtils.size();
    }

    @Override
    public Object getItem(int position) {
        return groupMessageUtils == null ? null : groupMessageUtils.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the adapter gives no stable ids.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.group_message_adapter, parent, false);
            holder.gradTitle = convertView.findViewById(R.id.grade_list_view_item_title);
            holder.mallImage = convertView.findViewById(R.id.grade_list_view_item_image);
            holder.price = convertView.findViewById(R.id.grade_list_view_item_price);
            holder.press = convertView.findViewById(R.id.grade_list_view_item_press);
            // Hidden only once, at inflation; nothing in getView makes it visible again, so it
            // stays hidden on recycled rows too.
            holder.press.setVisibility(View.GONE);
            holder.agree = convertView.findViewById(R.id.message_agree);
            holder.refuse = convertView.findViewById(R.id.message_refuse);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.gradTitle.setText("群消息");
        // The real name is added in parentheses only when it is non-empty. For example, nickname
        // "Tom", an empty real name and group "G" give "Tom 请求加入 G", while real name "Li" gives
        // "Tom(Li) 请求加入 G".
        String real_name = groupMessageUtils.get(position).getReal_name();
        if (TextUtils.isEmpty(real_name)){
            holder.price.setText(groupMessageUtils.get(position).getNickname() +" 请求加入 "+groupMessageUtils.get(position).getGroup_name());

        }else {
            holder.price.setText(groupMessageUtils.get(position).getNickname() +"("+real_name+") 请求加入 "+groupMessageUtils.get(position).getGroup_name());

        }
        //加载图片
        Drawable defaultDrawable = ContextCompat.getDrawable(context, R.drawable.default_error_image);
        // Every row gets the same default drawable as its background; no per-row image is loaded
        // here.
        holder.mallImage.setBackground(defaultDrawable);

        // The listeners are attached again on every bind, so a recycled view reports the position
        // it shows now, not the one it was inflated for.
        holder.agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTypeClickListener != null) {
                    // Type 0 means agree here, and the refuse button below sends type 1 for the
                    // same position.
                    onTypeClickListener.onTypeClickListener(0, position);
                }
            }
        });

        holder.refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTypeClickListener != null) {
                    onTypeClickListener.onTypeClickListener(1, position);
                }
            }
        });

        return convertView;
    }

    public void setOnTypeClickListener(InterfaceUtil.OnTypeClickListener onTypeClickListener) {
        this.onTypeClickListener = onTypeClickListener;
    }

    /**
     * Replaces the list reference and redraws, so later changes to the passed list show on the
     * next redraw.
     */
    public void initData(List<GroupMessageUtil> groupMessageUtils) {
        this.groupMessageUtils = groupMessageUtils;
        this.notifyDataSetChanged();
    }

    public static class ViewHolder {
        TextView gradTitle;
        ImageView mallImage;
        TextView press;
        TextView price;
        Button agree;
        Button refuse;
    }
}
