/*
 * Four web view states: load banner, default banner, blank, or PEACE.
 */
package com.am.adlib.banner;

public enum WebViewState {
	LOAD_BANNER,
	LOAD_DEFAULT_BANNER,
	LOAD_BLANK,
	PEACE
}
