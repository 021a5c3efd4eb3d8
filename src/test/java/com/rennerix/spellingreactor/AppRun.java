package com.rennerix.spellingreactor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.am.adlib.banner.AdWebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The README's start run, with Robolectric as Android: starts the launcher activity, keeps its main
 * looper running while the banner, usage and statistics traffic flows with the stand-in ad server,
 * then stops the activity as Android does when the user leaves. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	private static void run(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	@Test
	public void run() throws Exception {
		ActivityController<startActivity> app = Robolectric.buildActivity(startActivity.class).setup();
		ViewGroup root = (ViewGroup) ((ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(0);
		AdWebView banner = (AdWebView) root.getChildAt(root.getChildCount() - 1);
		// The host's part: every page that the banner web view loads finishes loading
		shadowOf(banner).performSuccessfulPageLoadClientCallbacks();
		System.out.println("Started " + app.get().getLocalClassName());

		String shown = null;
		for (int second = 0; second < 45; second++) {
			run(1000);
			ShadowWebView.LoadDataWithBaseURL load = shadowOf(banner).getLastLoadDataWithBaseURL();
			if (load != null && !load.data.equals(shown)) {
				shown = load.data;
				System.out.println("Banner shown: " + shown);
			}
		}

		app.pause().stop();
		System.out.println("Stopped " + app.get().getLocalClassName());
		run(5000);
		System.out.println("Saved user id: "
				+ app.get().getSharedPreferences("com.am.adlib.data", Context.MODE_PRIVATE).getInt("user_id", 0));
	}
}
