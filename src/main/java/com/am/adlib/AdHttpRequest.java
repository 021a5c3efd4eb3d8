package com.am.adlib;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base of the requests to the ad server. AdAsyncTask reports the result of a request through the
 * callbacks; retry() calls request() again after a delay.
 */
public abstract class AdHttpRequest {

	// Delay of the plain retry()
	private static final int RETRY_DELAY = 30 * 1000; // 30 seconds

	public abstract void request();

	public abstract void retryTimer();

	public abstract void onResponceReceived(String responce);

	public abstract void onTimeOutException();

	public abstract void onException(Exception e);

	public abstract void onNoInternetConnection();

	public void retry() {
		retry(RETRY_DELAY);
	}

	public void retry(int ms) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				request();
			}
		}, ms);
	}
}
