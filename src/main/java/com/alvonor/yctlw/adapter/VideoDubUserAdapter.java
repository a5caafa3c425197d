/*
 * Binds one dubbing user per list row. Glide loads the user's face URL as a bitmap, centre-crops
 * it, and swaps in the default user image if loading fails. The custom target draws the result as
 * a circle. The row then shows the nickname and role texts.
 */
package com.alvonor.yctlw.adapter;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.DubWorksGson;

import java.util.List;

public class VideoDubUserAdapter extends BaseQuickAdapter<DubWorksGson.ListBean.UserInfo, BaseViewHolder>{

    public VideoDubUserAdapter(int layoutResId, List<DubWorksGson.ListBean.UserInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DubWorksGson.ListBean.UserInfo item) {
        final ImageView userPhotoIV = helper.getView(R.id.video_dub_user_photo_iv);
        Glide.with(mContext)
                .asBitmap()
                .load(item.getFace())
                .apply(new RequestOptions()
                        .error(R.drawable.default_user_image)
                        .centerCrop()).into(new BitmapImageViewTarget(userPhotoIV) {
            // Overrides how the decoded bitmap is placed. It wraps the bitmap in a
            // RoundedBitmapDrawable marked circular instead of setting it directly, so the avatar
            // appears round. `view` is the ImageView handed to the target's constructor.
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                view.setImageDrawable(circularBitmapDrawable);
            }
        });
        // Text is set after the image request is started, so the name and role show right away
        // while the face loads asynchronously.
        helper.setText(R.id.video_dub_user_name_tv,item.getNickname());
        helper.setText(R.id.video_dub_role_name_tv,item.getRole());
    }
}
