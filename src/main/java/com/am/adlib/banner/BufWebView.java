package com.am.adlib.banner;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The web view that Ad.start makes for each activity.
 */
public class BufWebView extends WebView {

	public BufWebView(Activity activity, int id) {
		super(activity);
		setId(id);
	}
}
