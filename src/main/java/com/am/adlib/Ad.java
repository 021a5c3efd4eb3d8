package com.am.adlib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.am.adlib.banner.AdScreen;
import com.am.adlib.banner.AdWebView;
import com.am.adlib.banner.BufWebView;
import com.am.adlib.data.AdData;
import com.am.adlib.data.AdRequest;
import com.am.adlib.data.AdStorage;
import com.am.adlib.data.StatErrorListener;
import com.am.adlib.data.StatListener;
import com.am.adlib.data.Usage;
import com.am.adlib.services.AdServiceManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Class to manage banners
 */
public class Ad {

    // AdLib version
    public static final String ADLIB_VERSION = "1.8";

    // Field which indicates whether logging into logcat
    public static boolean logging = false;

    // Ad request URL
    public static String url;

    // Application ID, read from the manifest meta-data
    public static int appId;

    // Next Activity
    public static Class<?> nextActivity;

    // Id counter for the created web views
    public static int ids = 1000;

    // API Version
    public static int APIVersion = Build.VERSION.SDK_INT;

    // Activity variable for passing to the new ADs
    public static Activity activity;

    // BufWebView - created in start(), before the AdWebView
    public static BufWebView bufWebView;

    // Counters needed for the correct signal processing "onStart ()", "onStop ()"
    private static int activityStopCounter = 1,
                       activityStartCounter = 0;

    // Flag - "application closed." Needed for the correct count statistics
    private static boolean applicationClosed = true;

    private static StatListener statListener;
    private static StatErrorListener statErrorListener;
    private static Usage usage;
    private static Ad instance = null;

    /**
     * Return uniq instance for AdLib
     */
    public static Ad start(Activity act) {
        // Store activity
        activity = act;

        // Create bufWebView
        bufWebView = new BufWebView(activity, ids++);

        // Check instance
        if (instance == null) {

            // Check application id
            if (appId == 0) {
                appId = getAppId(activity);
            }

            // Create unique instance for lib
            instance = new Ad(appId);
        }

        return instance;
    }

    /**
     * Inflates the layout resource into the specified layout and sets it as content view
     *
     * @param id
     * @param layout
     */
    public void setContentView(int id, ViewGroup layout) {
        ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View childLayout = activity.getLayoutInflater().inflate(id, null, false);
        layout.addView(childLayout, lParams);

        activity.setContentView(layout);
    }

    /**
     * Sets the view layout in specified layout
     *
     * @param view
     * @param layout
     */
    public void setContentView(View view, ViewGroup layout) {
        ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(view, lParams);

        activity.setContentView(layout);
    }

    /**
     * Sets the view layout in specified layout
     *
     * @param view
     * @param lParams
     * @param layout
     */
    public void setContentView(View view, ViewGroup.LayoutParams lParams, ViewGroup layout) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(view, lp);

        activity.setContentView(layout, lParams);
    }


    /**
     * Creates a new banner. Uses center/bottom position for webView
     *
     * @param layout
     */
    public AdWebView createBannerWebView(ViewGroup layout) {
        return createBannerWebView(layout, null);
    }

    /**
     * Creates a new banner. Uses center/bottom position for webView
     *
     * @param layout
     * @param nextActivity
     */
    public AdWebView createBannerWebView(ViewGroup layout, Class<?> nextActivity) {
        return createBannerWebView(layout, nextActivity, "center", "bottom");
    }

    /**
     * Creates a new banner. Uses the given position for webView
     *
     * @param layout
     * @param xGravity
     * @param yGravity
     */
    public AdWebView createBannerWebView(ViewGroup layout, String xGravity, String yGravity) {
        return createBannerWebView(layout, null, xGravity, yGravity);
    }

    /**
     * Creates a new banner. Uses any position for webView
     *
     * @param layout
     * @param xGravity
     * @param yGravity
     */
    public AdWebView createBannerWebView(ViewGroup layout, Class<?> nextActivity, String xGravity, String yGravity) {

        // Setup next activity
        Ad.nextActivity = nextActivity;

        AdWebView webView = new AdWebView(activity, statListener, statErrorListener, ids++);

        webView.setParams(layout, xGravity, yGravity);
        layout.addView(webView);

        return webView;
    }

    //****************************************************************************//
    //                            AD_LIFECYCLE METHODS                            //
    //****************************************************************************//

    /**
     * Needs for getting the signal "App in active" and counting statistics SERVICE ACTIVE
     *
     * @param activity
     */
    public static void onStart(Activity activity) {
        activityStartCounter++;
        if (applicationClosed) {
            // Check application id
            if (appId == 0) {
                appId = getAppId(activity);
            }
            on(activity, appId);
        }
    }

    /**
     * Needs for getting the signal "App inactive" and counting statistics SERVICE INACTIVE
     *
     * @param activity
     */
    public static void onStop(Activity activity) {
        if (activityStopCounter != activityStartCounter) {
            activityStopCounter = activityStartCounter;
        } else {
            activityStopCounter++;
            off(activity);
        }
    }

    /**
     * Checks if device is online.
     *
     * @param context
     * @return Returns true if device is online, otherwise false.
     */
    public static boolean networkCheck(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    //****************************************************************************//
    //                              PRIVATE METHODS                               //
    //****************************************************************************//

    /**
     * Method for counting the number of users
     *
     * @param activity
     * @param appId
     */
    private static void on(Activity activity, int appId) {
        AdLog.d("Application ON");
        applicationClosed = false;

        // send statistics information
        usage = new Usage(activity, appId, statErrorListener);
        usage.on();
    }

    /**
     * Method for counting the number of users
     *
     * @param activity
     */
    private static void off(Activity activity) {
        AdLog.d("Application OFF");
        applicationClosed = true;

        // Statistical information on application close
        if (AdData.getInstance().sendStatistics()) {
            usage.off();

            // statistics
            statErrorListener.onTimeToSendErrorStat();
            statListener.onTimeToSendStat();
        }
    }


    /**
     * Gets the application id from manifest
     *
     * @param context
     * @return App ID
     */
    public static int getAppId(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData == null || !ai.metaData.containsKey("com.am.adlib.appId")) {
                throw new PackageManager.NameNotFoundException("com.am.adlib.appId");
            }
            return ai.metaData.getInt("com.am.adlib.appId");
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("You must set the com.am.adlib.appId value in the AndroidManifest.xml file");
        }
    }


    /**
     * Constructor is performed at the first call.
     *
     * @param appId
     */
    private Ad(int appId) {

        // Show AppId
        AdLog.i("APP ID: " + appId);

        // Show version
        AdLog.i("API Version = " + APIVersion);

        // Setup url
        url = "http://adserver.example/1/" + appId + "/get";

        // Create statistics
        statErrorListener = new StatErrorListener(activity, appId, AdStorage.ADLIB_KEYS_ERROR_STATISTICS[8]);
        statListener = new StatListener(activity, appId, statErrorListener, AdStorage.ADLIB_KEYS_STATISTICS[8]);

        // Load screen data
        AdScreen.load(activity);

        // Get saved data
        AdData.getInstance().recoverySavedData(activity);

        // Run the timer to send statistics
        new Timer().scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (AdData.getInstance().sendStatistics()) {
                    statListener.onTimeToSendStat();
                }
            }
        }, StatListener.STAT_SEND_INTERVAL, StatListener.STAT_SEND_INTERVAL);

        // Run the timer to send error statistics
        new Timer().scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (AdData.getInstance().sendStatistics()) {
                    statErrorListener.onTimeToSendErrorStat();
                }
            }
        }, 180000,  180000);

        // Run the timer to the update information on Banners
        int bannersUpdateRate = AdData.getInstance().getBannersUpdateRate();

        if (bannersUpdateRate == 0) {
            AdRequest.start(activity, url, statErrorListener);
        } else {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    AdRequest.start(activity, url, statErrorListener);
                }
            }, bannersUpdateRate * 1000);
        }

        // Start ad service
        AdServiceManager.start(activity);
    }

}
