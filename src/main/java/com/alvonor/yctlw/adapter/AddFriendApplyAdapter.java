/*
 * Renders UserEntity rows as friend requests, each with a name, a fixed request caption, a
 * circular avatar, and agree and refuse buttons. Taps on those buttons are registered for the
 * adapter's child-click listener. The row layout is the same one used for group join requests.
 * Avatars are loaded by Glide as centre-cropped bitmaps, rounded in the target before display, and
 * replaced by the default group avatar if loading fails.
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
import com.alvonor.yctlw.dao.UserEntity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class AddFriendApplyAdapter extends BaseQuickAdapter<UserEntity, BaseViewHolder> {
    public AddFriendApplyAdapter() {
        super(R.layout.item_add_group_apply);
    }

    @Override
    public void convert(BaseViewHolder helper, UserEntity item) {
        helper.addOnClickListener(R.id.tv_agree);
        helper.addOnClickListener(R.id.tv_refuse);

        ImageView ivAvatar = helper.getView(R.id.iv_user_avatar);

        // The nickname is used when present; a null or empty nickname falls back to the real name.
        helper.setText(R.id.tv_user_name, TextUtils.isEmpty(item.getNickname()) ? item.getReal_name() : item.getNickname());
        helper.setText(R.id.tv_apply_join, mContext.getString(R.string.apply_to_add_friends));
        Glide.with(mContext).asBitmap().load(item.getFace()).
            apply(new RequestOptions().error(R.drawable.ic_group_default_avatar).centerCrop()).
            into(new BitmapImageViewTarget(ivAvatar) {
                // Overriding setResource replaces the loaded bitmap with a circular drawable
                // before it reaches the ImageView.
                @Override
                public void setResource(Bitmap resource) {
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                    drawable.setCircular(true);
                    ivAvatar.setImageDrawable(drawable);
                }
            });
    }
}
