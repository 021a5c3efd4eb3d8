package com.am.adlib.data;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.am.adlib.Ad;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The ad library keeps its state in statics, which outlive a test in Robolectric's class loader:
 * each test starts it afresh, as a new process would.
 */
public class TestSupport {

	public static void resetAdLib() throws Exception {
		setStatic(Ad.class, "instance", null);
		setStatic(Ad.class, "activityStopCounter", 1);
		setStatic(Ad.class, "activityStartCounter", 0);
		setStatic(Ad.class, "applicationClosed", true);
		setStatic(AdData.class, "instance", null);
		Ad.appId = 0;
		Ad.nextActivity = null;
		AdRequest.instance = null;
	}

	public static void setNoNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Runs the main looper until the condition holds, failing after timeoutMs of real time. */
	public static void waitFor(long timeoutMs, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in " + timeoutMs + " ms");
			}
			Thread.sleep(10);
		}
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		waitFor(10000, condition);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
