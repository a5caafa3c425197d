/*
 * Renders GroupMessageUtil rows as requests to join a group, in the same item layout as friend
 * requests. Each row shows the applicant's name, a caption made of the join text plus the group
 * name, a circular avatar, and agree and refuse buttons. Taps on those buttons are registered for
 * the adapter's child-click listener. The avatar is loaded by Glide as a centre-cropped bitmap,
 * and the default group avatar is shown if loading fails.
 */
package com.alvonor.yctlw.adapter;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.GroupMessageUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class AddGroupApplyAdapter extends BaseQuickAdapter<GroupMessageUtil, BaseViewHolder> {
    public AddGroupApplyAdapter() {
        super(R.layout.item_add_group_apply);
    }

    @Override
    public void convert(BaseViewHolder helper, GroupMessageUtil item) {
        helper.addOnClickListener(R.id.tv_agree);
        helper.addOnClickListener(R.id.tv_refuse);

        ImageView ivAvatar = helper.getView(R.id.iv_user_avatar);

        // Falls back to the real name when the nickname is null or empty.
        helper.setText(R.id.tv_user_name,TextUtils.isEmpty(item.getNickname()) ? item.getReal_name() : item.getNickname());
        // The group name is appended straight after the localized text, with no separator added
        // here.
        helper.setText(R.id.tv_apply_join,mContext.getString(R.string.apply_to_join) + item.getGroup_name());
        Glide.with(mContext).asBitmap().load(item.getFace()).
            apply(new RequestOptions().error(R.drawable.ic_group_default_avatar).centerCrop()).
            into(new BitmapImageViewTarget(ivAvatar) {
                // Wraps the bitmap in a circular RoundedBitmapDrawable, so avatars show as
                // circles.
                @Override
                public void setResource(Bitmap resource) {
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                    drawable.setCircular(true);
                    ivAvatar.setImageDrawable(drawable);
                }
            });
    }
}
