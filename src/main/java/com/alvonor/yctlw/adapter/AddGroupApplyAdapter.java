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

import f.g.a.d_2;
import f.g.a.v.h_2;
import f.g.a.v.l.c_2;

/**
 * Group join-request rows, built like the friend-request rows except that the group name follows
 * the join text.
 */
public class AddGroupApplyAdapter extends BaseQuickAdapter<GroupMessageUtil, BaseViewHolder> {
    public AddGroupApplyAdapter() {
        super(R.layout.item_add_group_apply);
    }

    @Override
    public void convert(BaseViewHolder helper, GroupMessageUtil item) {
        helper.addOnClickListener(R.id.tv_agree);
        helper.addOnClickListener(R.id.tv_refuse);

        ImageView ivAvatar = helper.getView(R.id.iv_user_avatar);

        // The nickname is used when it is non-empty; otherwise the real name is shown.
        helper.setText(R.id.tv_user_name,TextUtils.isEmpty(item.getNickname()) ? item.getReal_name() : item.getNickname());
        // The group name is appended directly to the localized prefix, with no separator added.
        helper.setText(R.id.tv_apply_join,mContext.getString(R.string.apply_to_join) + item.getGroup_name());
        d_2.f(mContext).a().a(item.getFace()).
            a(new h_2().b(R.drawable.ic_group_default_avatar).b()).
            b(new c_2(ivAvatar) {
                @Override
                public void setResource(Bitmap resource) {
                    // The loaded bitmap is wrapped in a circular drawable before display, so the
                    // avatar is cropped to a circle.
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                    drawable.setCircular(true);
                    ivAvatar.setImageDrawable(drawable);
                }
            });
    }
}
