/*
 * Hands each banner picture to Glide, which loads it into the ImageView the banner supplies; path
 * is passed on unchanged.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads the banner pictures (their URLs) with Glide.
 */
public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
