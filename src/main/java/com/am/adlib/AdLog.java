/*
 * Sends library log messages to Android's Log under the tag "AdLib", with one wrapper per level
 * both with and without a Throwable. Every wrapper drops its message unless Ad.logging is true,
 * and that flag starts out false.
 */
package com.am.adlib;

import android.util.Log;

public class AdLog {
	public static final String TAG = "AdLib";
	
	public static void e(String log) {
		// The flag is read on every call, so changing Ad.logging at runtime takes effect for the
		// next message.
		if (Ad.logging) {
			Log.e(TAG, log);
		}
	}
	
	public static void e(String log, Throwable tr) {
		if (Ad.logging) {
			Log.e(TAG, log, tr);
		}
	}
	
	public static void i(String log) {
		if (Ad.logging) {
			Log.i(TAG, log);
		}
	}
	
	public static void i(String log, Throwable tr) {
		if (Ad.logging) {
			Log.i(TAG, log, tr);
		}
	}
	
	public static void d(String log) {
		if (Ad.logging) {
			Log.d(TAG, log);
		}
	}
	
	public static void d(String log, Throwable tr) {
		if (Ad.logging) {
			Log.d(TAG, log, tr);
		}
	}
	
	public static void w(String log) {
		if (Ad.logging) {
			Log.w(TAG, log);
		}
	}
	
	public static void w(String log, Throwable tr) {
		if (Ad.logging) {
			Log.w(TAG, log, tr);
		}
	}
	
	public static void v(String log) {
		if (Ad.logging) {
			Log.v(TAG, log);
		}
	}
	
	public static void v(String log, Throwable tr) {
		if (Ad.logging) {
			Log.v(TAG, log, tr);
		}
	}
	
	public static void wtf(String log) {
		if (Ad.logging) {
			Log.wtf(TAG, log);
		}
	}
	
	public static void wtf(String log, Throwable tr) {
		if (Ad.logging) {
			Log.wtf(TAG, log, tr);
		}
	}
}
