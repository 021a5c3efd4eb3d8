/*
 * Static helpers over one private SharedPreferences file. Each load reads one key with a default
 * of an empty string, or 0 for the user id. Each save writes one key and commits before returning.
 * All methods are static synchronized, so they lock on the class and do not interleave within the
 * process. The received JSON, the banners, the user id and the numbered statistics keys share that
 * file.
 */
package com.am.adlib.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.am.adlib.AdLog;

public class AdStorage {

	/**
	 * Every method opens this same preference file.
	 */
	private static final String ADLIB_PREF_NAME = "com.am.adlib.data";

	private static final String ADLIB_KEY_USERID = "user_id";
	private static final String ADLIB_KEY_BANNERS = "banners";
	private static final String ADLIB_KEY_RECEIVED_JSON = "received_json";
	
	/**
	 * Nine key names, statistics_1 to statistics_9. loadStatistics and saveStatistics take any key
	 * string, these included.
	 */
	public static final String[] ADLIB_KEYS_STATISTICS = new String[] { "statistics_1",
		"statistics_2", "statistics_3", "statistics_4", "statistics_5", "statistics_6", "statistics_7", "statistics_8", "statistics_9" };

	/**
	 * Nine key names, error_statistics_1 to error_statistics_9, for the error statistics methods.
	 */
	public static final String[] ADLIB_KEYS_ERROR_STATISTICS = new String[] { "error_statistics_1",
		"error_statistics_2", "error_statistics_3", "error_statistics_4", "error_statistics_5", "error_statistics_6", "error_statistics_7",
		"error_statistics_8", "error_statistics_9" };
	
	/**
	 * Returns an empty string when nothing is stored, which AdData.recoverySavedData treats as no
	 * saved data.
	 */
	protected synchronized static String loadReceivedJSON(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(ADLIB_PREF_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString(ADLIB_KEY_RECEIVED_JSON, "");
	}
	
	protected synchronized static void saveReceivedJSON(Context context, String banners) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(ADLIB_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(ADLIB_KEY_RECEIVED_JSON, banners);
		// commit writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}
	
	public synchronized static String loadBanners(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(ADLIB_PREF_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString(ADLIB_KEY_BANNERS, "");
	}

	public synchronized static void saveBanners(Context context, String banners) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(ADLIB_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(ADLIB_KEY_BANNERS, banners);
		editor.commit();
	}

	/**
	 * Returns 0 when no id was ever saved, and logs the value on every load.
	 */
	protected synchronized static int loadUserId(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(ADLIB_PREF_NAME, Context.MODE_PRIVATE);
		int userId = sharedPreferences.getInt(ADLIB_KEY_USERID, 0);
		AdLog.i("My saved USER ID: " + userId);
		return userId;
	}

	protected synchronized static void saveUserId(Context context, int userId) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(ADLIB_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(ADLIB_KEY_USERID, userId);
		editor.commit();
	}

	/**
	 * Same body as loadErrorStatistics; only the key chosen by the caller tells the two apart.
	 */
	protected synchronized static String loadStatistics(Context context,
			String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(ADLIB_PREF_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}

	protected synchronized static void saveStatistics(Context context,
			String key, String statistics) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(ADLIB_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, statistics);
		editor.commit();
	}
	
	protected synchronized static String loadErrorStatistics(Context context,
			String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(ADLIB_PREF_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}
	
	protected synchronized static void saveErrorStatistics(Context context,
			String key, String statistics) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(ADLIB_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, statistics);
		editor.commit();
	}

}
