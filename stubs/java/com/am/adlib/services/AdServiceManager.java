/*
 * Stand-in for the ad network's own background service, an outside service that is not part of
 * this project. start() only notes that it was asked to start; nothing runs in the background.
 */
package com.am.adlib.services;

import android.app.Activity;

import com.am.adlib.AdLog;

public class AdServiceManager {

	public static void start(Activity activity) {
		AdLog.d("AdServiceManager stand-in: ad network service asked to start");
	}
}
