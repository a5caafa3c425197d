/*
 * Binds dubbing entries as rows with a circular avatar, a nickname and a second line. The second
 * line shows the role the entry's user dubbed when that user appears in its user list; otherwise
 * it shows the time the entry was added.
 */
package com.alvonor.yctlw.adapter;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.UserDubEntity;

import java.util.List;

public class UserDubAdapter extends BaseQuickAdapter<UserDubEntity.ListBean, BaseViewHolder> {
    public UserDubAdapter(int layoutResId, List<UserDubEntity.ListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserDubEntity.ListBean item) {
        ImageView userImageView = helper.getView(R.id.user_dub_image);
        // Loads the face image as a bitmap, center-cropped, and wraps each loaded bitmap in a
        // circular RoundedBitmapDrawable before setting it; default_user_image is used when
        // loading fails.
        Glide.with(mContext)
                .asBitmap()
                .load(item.getFace())
                .apply(new RequestOptions().error(R.drawable.default_user_image).centerCrop())
                .into(new BitmapImageViewTarget(userImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        userImageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
        // Takes the role of the first user in userlist whose uid equals the item's uid; a null
        // list or no match leaves role null.
        String role = null;
        List<UserDubEntity.User> userlist = item.getUserlist();
        if (userlist != null) {
            for (UserDubEntity.User user : userlist) {
                if (user.getUid().equals(item.getUid())) {
                    role = user.getRole();
                    break;
                }
            }
        }
        // A null or empty role falls back to getAddtime; otherwise the line reads "配音：" followed
        // by the role.
        helper.setText(R.id.user_dub_name, item.getNickname())
                .setText(R.id.user_dub_time, TextUtils.isEmpty(role) ? item.getAddtime() : "配音：" + role);
    }
}
