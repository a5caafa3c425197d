/*
 * Static helpers for measuring the display. getScreenWidth and getScreenHeight use getRealSize,
 * which gives the full display size in pixels. getSmallestWidthDP divides those real pixel sizes
 * by the metrics density and returns the smaller result. getAndroidScreenProperty instead uses the
 * getMetrics pixel sizes, truncates them to whole dp, logs both values and returns the smaller
 * one.
 */
package com.alvonor.yctlw.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

	/**
	 * 获取屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		wm.getDefaultDisplay().getRealSize(point);
		return point.x;
	}

	/**
	 * 获取屏幕高度（像素）
	 */
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		wm.getDefaultDisplay().getRealSize(point);
		return point.y;
	}

	/**
	 * 最小宽度（单位：dp）
	 */
	public static float getSmallestWidthDP(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenHeight = getScreenHeight(activity);
		int screenWidth = getScreenWidth(activity);
		float density = metrics.density;
		// For example, 1080 x 2340 pixels at density 3.0 gives 360 and 780 dp, so the method
		// returns 360.0.
		return Math.min(screenWidth / density, screenHeight / density);
	}

	/**
	 * 最小宽度（单位：dp）
	 */
	public static float getAndroidScreenProperty(Activity activity) {
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float density = dm.density;  //屏幕密度
		int densityDpi = dm.densityDpi;  //屏幕密度dpi
		//屏幕宽度算法:屏幕宽度(像素)/屏幕密度
		int screenWidthDip = (int) (screenWidth / density);
		//屏幕高度(dp)
		int screenHeightDip = (int) (screenHeight / density);
		Log.e("123", screenWidthDip + "======" + screenHeightDip);
		//最小宽度
		return Math.min(screenWidthDip, screenHeightDip);
	}

}
