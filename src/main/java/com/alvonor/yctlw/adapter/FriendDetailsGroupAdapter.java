/*
 * Lists a friend's groups with a round picture, name, member count and a join-or-view button.
 * Group pictures load through Glide as bitmaps into a custom target that wraps each one in a
 * circular drawable before display. The button label depends on getIsjoin, and a tap passes the
 * context and the row's gid to OkhttpUtil.addGroup whichever label shows.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.GroupUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;

import java.util.List;

/**
 * 本类说明:好友详情的群列表
 */

public class FriendDetailsGroupAdapter extends BaseAdapter {
    /**
     * May be null, in which case the list shows no rows.
     */
    private List<GroupUtil> groupUtils;
    private Context context;

    public FriendDetailsGroupAdapter(List<GroupUtil> groupUtils, Context context) {
        this.groupUtils = groupUtils;
        this.context = context;
    }

    @Override
    public int getCount() {
        if (groupUtils != null) {
            return groupUtils.size();
        } else {
            return 0;
        }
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
        GroupViewHolder groupViewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.friend_details_group_adapter, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.imageView = convertView.findViewById(R.id.friend_details_group_image);
            groupViewHolder.name = convertView.findViewById(R.id.friend_details_group_name);
            groupViewHolder.num = convertView.findViewById(R.id.friend_details_group_num);
            groupViewHolder.addGroup = convertView.findViewById(R.id.friend_details_group_add);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Copied into a final local so the anonymous Glide target can reach this holder's image
        // view.
        final GroupViewHolder finalGroupViewHolder = groupViewHolder;
        Glide.with(context)     //加载图片
                .asBitmap()     //必须写asBitmap，不能写asDrawable，否则会强转异常
                .load(groupUtils.get(position).getPicture())
                .apply(new RequestOptions()
                        .error(R.drawable.default_user_image)    //加载错误之后的错误图
                        .centerCrop())
                .into(new BitmapImageViewTarget(groupViewHolder.imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        finalGroupViewHolder.imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
        // 0 means not yet joined; any other value, for example 1, shows the view label.
        if (groupUtils.get(position).getIsjoin() == 0) {
            groupViewHolder.addGroup.setText("加入该群");
        } else {
            groupViewHolder.addGroup.setText("查看该群");
        }

        // The same call runs for both labels, with the gid of the row bound at this moment, since
        // position is captured on each bind.
        groupViewHolder.addGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OkhttpUtil.addGroup(context, groupUtils.get(position).getGid());
            }
        });
        groupViewHolder.num.setText(String.valueOf("人数:" + groupUtils.get(position).getUsers()));
        groupViewHolder.name.setText(groupUtils.get(position).getName());
        return convertView;
    }

    class GroupViewHolder {
        public ImageView imageView;
        private TextView name;
        private TextView num;
        private TextView addGroup;
    }
}
