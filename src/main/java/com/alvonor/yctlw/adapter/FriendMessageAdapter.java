/*
 * Shows incoming friend requests in a list, one row per UserEntity, with a display name, avatar,
 * ID line and agree/refuse buttons. The caller supplies the list through the constructor or
 * initData and registers a type-click listener. Button taps are not handled here; they are
 * forwarded to that listener with an action code and the row position, and the caller decides what
 * to do and refreshes the data.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.utils.InterfaceUtil;

import java.util.List;

/**
 * Des: 好友消息
 */

public class FriendMessageAdapter extends BaseAdapter {
    /**
     * Backing list; null is treated as empty by getCount, which keeps getView from being called
     * with a null list.
     */
    private List<UserEntity> userEntities;
    private Context context;
    /**
     * Optional; while it is null the agree and refuse buttons do nothing.
     */
    private InterfaceUtil.OnTypeClickListener onTypeClickListener;

    public FriendMessageAdapter(List<UserEntity> userEntities, Context context) {
        this.userEntities = userEntities;
        this.context = context;
    }

    @Override
    public int getCount() {
        if (userEntities == null) {
            return 0;
        }
        return userEntities.size();
    }

    /**
     * Returns the user's uid rather than the entity, so callers of getItem receive an ID value.
     */
    @Override
    public Object getItem(int i) {
        if (userEntities == null) {
            return null;
        }
        return userEntities.get(i).getUid();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.friend_message_adapter, viewGroup, false);
            holder.gradTitle = view.findViewById(R.id.grade_list_view_item_title);
            holder.mallImage = view.findViewById(R.id.grade_list_view_item_image);
            holder.price = view.findViewById(R.id.grade_list_view_item_price);
            holder.press = view.findViewById(R.id.grade_list_view_item_press);
            holder.agree = view.findViewById(R.id.message_agree);
            holder.refuse = view.findViewById(R.id.message_refuse);
            // The press line is hidden once at inflation, and recycled rows keep it hidden because
            // nothing here makes it visible again.
            holder.press.setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Title rule: the remark takes priority over the nickname, and a non-empty real name is
        // appended in parentheses. For example, remark empty, nickname "nick" and real name "real"
        // give "nick(real)"; remark "rm" with no real name gives just "rm".
        String name = userEntities.get(position).getReal_name();
        String remark = userEntities.get(position).getRemark();
        if (TextUtils.isEmpty(name)) {
            if (TextUtils.isEmpty(remark)) {
                holder.gradTitle.setText(userEntities.get(position).getNickname());
            } else {
                holder.gradTitle.setText(remark);
            }
        } else {
            if (TextUtils.isEmpty(remark)) {
                holder.gradTitle.setText(String.valueOf(userEntities.get(position).getNickname() + "(" + name + ")"));
            } else {
                holder.gradTitle.setText(String.valueOf(remark + "(" + name + ")"));
            }
        }
        Glide.with(context)
                .load(userEntities.get(position).getFace())
                .apply(new RequestOptions()
                        .error(R.drawable.default_error_image)
                        .skipMemoryCache(false))
                .into(holder.mallImage);
        holder.price.setText(String.valueOf("ID:" + userEntities.get(position).getUid()));
        // Listeners are set again on every bind so that a recycled row reports its current
        // position, not the position it was first inflated for.
        holder.agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTypeClickListener != null) {
                    // Code 0 means agree and code 1, below, means refuse.
                    onTypeClickListener.onTypeClickListener(0, position);
                }
            }
        });
        holder.refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTypeClickListener != null) {
                    onTypeClickListener.onTypeClickListener(1, position);
                }
            }
        });
        return view;
    }

    public void setOnTypeClickListener(InterfaceUtil.OnTypeClickListener onTypeClickListener) {
        this.onTypeClickListener = onTypeClickListener;
    }


    public static class ViewHolder {
        TextView gradTitle;
        ImageView mallImage;
        TextView price;
        TextView press;
        Button agree;
        Button refuse;

    }


    /**
     * Replaces the list reference, which may be null, and redraws all rows.
     */
    public void initData(List<UserEntity> userEntities) {
        this.userEntities = userEntities;
        notifyDataSetChanged();
    }
}
