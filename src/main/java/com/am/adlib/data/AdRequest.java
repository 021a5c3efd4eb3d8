/*
 * Polls the banner URL. The constructor sends the first GET through AdAsyncTask, and response,
 * time-out, exception and no-connection all end in retryTimer, which schedules the next request. A
 * response is parsed into AdData and then stored through AdStorage. Parse failures and request
 * failures are reported to the StatErrorListener. Once stopRequests is called, request sends
 * nothing.
 */
package com.am.adlib.data;

import android.content.Context;

import com.am.adlib.AdAsyncTask;
import com.am.adlib.AdHttpRequest;
import com.am.adlib.AdLog;

public class AdRequest extends AdHttpRequest {

	/**
	 * Only the first start call's arguments are used; later calls return this same instance.
	 */
	public static AdRequest instance = null;
	
	private boolean doRequests = true;
	
	private Context context;
	private String url;
	private StatErrorListener statErrorListener;

	private AdRequest(Context context, String url, StatErrorListener statErrorListener) {
		this.context = context;
		this.url = url;
		this.statErrorListener = statErrorListener;
		request();
	}
	
	public static AdRequest start(Context context, String url,
			StatErrorListener statErrorListener) {
		if (instance == null) {
			instance = new AdRequest(context, url, statErrorListener);
		}
		return instance;
	}

	public void stopRequests() {
		doRequests = false;
	}

	@Override
	public void request() {
		if(doRequests) {
			new AdAsyncTask(context, this).sendGet(url);
		}
	}

	@Override
	public void onResponceReceived(String responce) {
		try {
			// Parsed before saving, so only JSON that parsed without throwing is stored.
			AdData.getInstance().parseJSON(responce, false);
			AdStorage.saveReceivedJSON(context, responce);
		} catch (Exception e) {
			statErrorListener.onError(ErrorCode.INVALID_JSON);
			AdLog.e("Exeption occured while parsing received json", e);
		}
		retryTimer();
	}

	@Override
	public void onTimeOutException() {
		statErrorListener.onError(ErrorCode.SERVER_REQUEST_ERROR);
		AdLog.e("Couldn't fetch banners. time out");
		retryTimer();
	}

	@Override
	public void onException(Exception e) {
		statErrorListener.onError(ErrorCode.SERVER_REQUEST_ERROR);
		AdLog.e("Couldn't fetch banners. " + e.getMessage(), e);
		retryTimer();
	}

	@Override
	public void onNoInternetConnection() {
		retryTimer();		
	}

	@Override
	public void retryTimer() {
		// The rate from the last parse is scaled by 1000, so 60 becomes 60000. A rate of zero or
		// below, as before any parse, falls back to the no-argument retry.
		int bannersUpdateRate = AdData.getInstance().getBannersUpdateRate();
		if(bannersUpdateRate > 0) {
			retry(bannersUpdateRate * 1000);
		} else {
			retry();
		}
	}
}
