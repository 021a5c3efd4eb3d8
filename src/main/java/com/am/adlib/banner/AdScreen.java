package com.am.adlib.banner;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen's width, by which a banner sizes itself: width x width*50/320.
 */
public class AdScreen {

	private static int width;

	public static void load(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		width = displayMetrics.widthPixels;
	}

	public static int getBannerWidth() {
		return width;
	}

	public static int getBannerHeight() {
		return width * 50 / 320;
	}
}
