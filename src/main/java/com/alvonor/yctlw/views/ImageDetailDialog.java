/*
 * Shows one image from a URL in a full-screen, title-less dialog, loaded by Glide with 12 dp
 * rounded corners and an error drawable. onCreate sizes the window and calls bindViews, which
 * finds the ImageView, makes a tap on it dismiss the dialog and starts the first load. setImageUrl
 * reloads into that same ImageView.
 */
package com.alvonor.yctlw.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.luck.picture.lib.tools.ScreenUtils;
import com.alvonor.yctlw.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class ImageDetailDialog extends Dialog {
	public final Context context;
	public ImageView imageView;
	public String imageUrl;

	public ImageDetailDialog(Context context, String imageUrl) {
		super(context);
		this.context = context;
		this.imageUrl = imageUrl;
	}

	private void bindViews() {
		imageView = (ImageView) findViewById(R.id.iv_img);
		imageView.setOnClickListener(v -> dismiss());
		loadImage();
	}

	private void loadImage() {
		// A null or empty URL loads nothing, so the ImageView keeps whatever it already shows.
		if (!TextUtils.isEmpty(imageUrl)) {
			// DiskCacheStrategy.ALL caches both the source data and the transformed result on
			// disk.
			RequestOptions options = new RequestOptions()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.transform(new RoundedCorners(ScreenUtils.dip2px(context, 12)))
					.error(R.drawable.default_error_image);
			Glide.with(context)
					.load(imageUrl)
					.apply(options)
					.into(imageView);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.ImageDialogAnimation);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐去标题
		setContentView(R.layout.dialog_image_detail);

		// 获取和mDialog关联的当前窗口的属性，从而设置它在屏幕中显示的宽高
		Display display = window.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams attributes = window.getAttributes();
		// The window takes the full display width and height, over a transparent background.
		attributes.width = display.getWidth();
		attributes.height = display.getHeight();
		window.setAttributes(attributes);

		setCanceledOnTouchOutside(true);//点击外面，能否取消
		setCancelable(true);//返回能否取消
		bindViews();
	}

	public void setImageUrl(String imageUrl) {
		// The equality check only skips the assignment; loadImage runs either way, so the same URL
		// is requested again.
		if (!imageUrl.equals(this.imageUrl)) {
			this.imageUrl = imageUrl;
		}
		loadImage();
	}
}
