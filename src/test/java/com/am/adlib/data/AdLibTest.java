/*
 * Robolectric tests of the ad library: laying out content and banner views, showing and rotating
 * banners, picking banners by refresh rate, fetching and recovering banner data, and counting,
 * merging and writing back statistics and error counts. Each test first resets the library's
 * statics, then builds a plain activity with an error listener and a statistics listener that use
 * the first key of each key array. Statistics are read back through saved as
 * "requests,imps,clicks" counts for one banner id, and a local HttpServer answers banner requests
 * with fixed bodies.
 */
package com.am.adlib.data;

import static com.am.adlib.data.TestSupport.setNoNetwork;
import static com.am.adlib.data.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.am.adlib.Ad;
import com.am.adlib.banner.AdWebView;
import com.rennerix.spellingreactor.CrossPromoActivity;
import com.rennerix.spellingreactor.R;
import com.rennerix.spellingreactor.ReactionMainActivity;
import com.rennerix.spellingreactor.startActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdLibTest {

	private static final String NO_BANNERS = "{\"active\":true,\"statistics\":true,\"banners_update_rate\":20,"
			+ "\"default_banner\":\"<p>default</p>\",\"m_factor\":1,\"banners\":[]}";
	/**
	 * BANNERS differs from NO_BANNERS only in its one banner: id 5 from acme, shown for 10
	 * seconds, inline HTML with a base URL. The tests build further configurations from these two
	 * by string replacement.
	 */
	private static final String BANNERS = NO_BANNERS.replace("[]", "[{\"text\":\"<p>one</p>\",\"company\":\"acme\","
			+ "\"refresh_rate\":10,\"weight\":1,\"id\":5,\"stretch\":true,\"is_url\":false,"
			+ "\"base_url\":\"http://ads.test/\"}]");

	private Activity activity;
	private StatErrorListener errors;
	private StatListener stats;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAdLib();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		errors = new StatErrorListener(activity, 42, AdStorage.ADLIB_KEYS_ERROR_STATISTICS[0]);
		stats = new StatListener(activity, 42, errors, AdStorage.ADLIB_KEYS_STATISTICS[0]);
		// The listener's own save timer is stopped, so statistics reach storage only when a test
		// calls saveStatistics.
		stats.stopStatSaveTimer();
	}

	/** The saved statistics of one banner under the key: requests, impressions and clicks. */
	private String saved(String key, int bannerId) throws Exception {
		// An empty stored string and a banner id missing from the banners array both give "none".
		// Otherwise the result is the lengths of the three arrays: for example, two requests and
		// one click give "2,0,1".
		String data = AdStorage.loadStatistics(activity, key);
		if (data.equals("")) {
			return "none";
		}
		JSONObject all = new JSONObject(data);
		for (int i = 0; i < all.getJSONArray("banners").length(); i++) {
			JSONObject banner = all.getJSONArray("banners").getJSONObject(i);
			if (banner.getInt("banner_id") == bannerId) {
				JSONObject s = banner.getJSONObject("statistics");
				return s.getJSONArray("requests").length() + "," + s.getJSONArray("imps").length() + ","
						+ s.getJSONArray("clicks").length();
			}
		}
		return "none";
	}

	private String banner(String key) throws Exception {
		// Saving first moves the events recorded so far into storage; id 5 is the only banner in
		// BANNERS.
		stats.saveStatistics(false);
		return saved(key, 5);
	}

	@Test
	public void contentWrapperPutsTheScreenIntoTheGivenLayout() {
		Ad ad = Ad.start(activity);
		ViewGroup content = activity.findViewById(android.R.id.content);

		RelativeLayout layout = new RelativeLayout(activity);
		ad.setContentView(R.layout.start, layout);
		assertSame(layout, content.getChildAt(0));
		assertNotNull(layout.findViewById(R.id.startTwo));

		TextView view = new TextView(activity);
		RelativeLayout viewLayout = new RelativeLayout(activity);
		ad.setContentView(view, viewLayout);
		assertSame(viewLayout, content.getChildAt(0));
		assertSame(viewLayout, view.getParent());

		TextView paramsView = new TextView(activity);
		RelativeLayout paramsLayout = new RelativeLayout(activity);
		// With explicit params, the params end up on the wrapper layout rather than the view, so
		// the layout's height reads 200.
		ad.setContentView(paramsView, new ViewGroup.LayoutParams(100, 200), paramsLayout);
		assertSame(paramsLayout, content.getChildAt(0));
		assertEquals(200, paramsLayout.getLayoutParams().height);
		assertSame(paramsLayout, paramsView.getParent());
	}

	@Test
	public void startedActivityShowsABannerOfTheParsedData() throws Exception {
		AdData.getInstance().parseJSON(BANNERS, false);
		startActivity start = Robolectric.buildActivity(startActivity.class).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
		// The banner web view is the last child of the activity's root view, and it loads the
		// banner text inline with its base URL.
		AdWebView webView = (AdWebView) root.getChildAt(root.getChildCount() - 1);
		ShadowWebView.LoadDataWithBaseURL load = shadowOf(webView).getLastLoadDataWithBaseURL();
		assertEquals("<p>one</p>", load.data);
		assertEquals("http://ads.test/", load.baseUrl);
	}

	@Test
	public void bannerViewRecordsRequestImpressionAndClick() throws Exception {
		AdData.getInstance().parseJSON(BANNERS, false);
		AdWebView webView = new AdWebView(activity, stats, errors, 7);
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		webView.start();
		assertEquals("1,0,0", banner(AdStorage.ADLIB_KEYS_STATISTICS[0]));

		// The page-finished callback runs only once the main looper is idled, and it counts an
		// impression because the state is still LOAD_BANNER.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1,1,0", banner(AdStorage.ADLIB_KEYS_STATISTICS[0]));

		Ad.activity = activity;
		Ad.nextActivity = CrossPromoActivity.class;
		// After page-finished the state is PEACE, so this URL counts as a click on banner 5 and
		// opens in an ACTION_VIEW intent. Returning true means the web view does not load it
		// itself.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://ads.test/go"));
		assertEquals("1,1,1", banner(AdStorage.ADLIB_KEYS_STATISTICS[0]));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://ads.test/go", view.getDataString());
		// After the view intent, a second activity is started, of the class set in
		// Ad.nextActivity.
		assertEquals(CrossPromoActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannerViewRotatesAfterRefreshRateAndShowsDefaultWithoutBanners() throws Exception {
		AdWebView webView = new AdWebView(activity, stats, errors, 7);
		webView.start();
		// With no data parsed yet there are no banners and no default banner, so a blank page
		// loads.
		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());

		AdData.getInstance().parseJSON(NO_BANNERS, false);
		// After NO_BANNERS_DELAY of 10 seconds, the next look finds an empty list and shows the
		// default banner, which records no request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("<p>default</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
		assertEquals("none", banner(AdStorage.ADLIB_KEYS_STATISTICS[0]));

		AdData.getInstance().parseJSON(BANNERS, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("<p>one</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
		assertEquals("1,0,0", banner(AdStorage.ADLIB_KEYS_STATISTICS[0]));
		// The banner's refresh rate is 10 seconds: at 9999 ms nothing has changed, and at 10000 ms
		// the next showing records the second request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999));
		assertEquals("1,0,0", banner(AdStorage.ADLIB_KEYS_STATISTICS[0]));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals("2,0,0", banner(AdStorage.ADLIB_KEYS_STATISTICS[0]));
	}

	@Test
	public void gravityWordsPlaceTheBanner() {
		Ad ad = Ad.start(activity);
		String[][] words = {{"left", "top"}, {"center", "center"}, {"right", "bottom"}};
		int[][] rules = {{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP},
				{RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_VERTICAL},
				{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM}};
		// The expected size is width by width*50/320; a width of 480 pixels, for example, gives a
		// height of 75.
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		for (int i = 0; i < words.length; i++) {
			RelativeLayout layout = new RelativeLayout(activity);
			AdWebView webView = ad.createBannerWebView(layout, words[i][0], words[i][1]);
			assertSame(layout, webView.getParent());
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
			assertEquals(width, params.width);
			assertEquals(width * 50 / 320, params.height);
			int[] set = params.getRules();
			// Counting the TRUE entries checks that each word pair sets exactly its two rules and
			// no others.
			int count = 0;
			for (int rule : set) {
				count += rule == RelativeLayout.TRUE ? 1 : 0;
			}
			assertEquals(2, count);
			assertEquals(RelativeLayout.TRUE, set[rules[i][0]]);
			assertEquals(RelativeLayout.TRUE, set[rules[i][1]]);
		}
	}

	@Test
	public void bannersArrayPicksUntilRefreshRatesReachTheUpdateRate() throws Exception {
		AdData data = AdData.getInstance();
		// refresh 35 against a rate of 60: totals 35, 70 and 105, as 105 is no nearer to 60 than 70
		String rate60 = BANNERS.replace("\"banners_update_rate\":20", "\"banners_update_rate\":60");
		data.parseJSON(rate60.replace("\"refresh_rate\":10", "\"refresh_rate\":35"), false);
		assertEquals(3, data.createBannersArray(data.getBanners()).size());

		// A second banner that lacks its company after its weight: the earlier banners stay
		String partial = rate60.replace("}]", "},{\"text\":\"two\",\"refresh_rate\":10,\"weight\":50,\"id\":6}]")
				.replace("\"id\":5", "\"id\":4");
		try {
			data.parseJSON(partial, false);
			fail();
		} catch (JSONException expected) {
		}
		assertEquals(1, data.getBanners().size());
		assertEquals(5, data.getBanners().get(0).getId());
		assertEquals(3, data.createBannersArray(data.getBanners()).size());

		// No refresh rate above 0 can reach the update rate: no picks, and the default banner shows
		data.parseJSON(rate60.replace("\"refresh_rate\":10", "\"refresh_rate\":0"), false);
		assertTrue(data.createBannersArray(data.getBanners()).isEmpty());
	}

	@Test
	public void bannersAreFetchedSavedAndRecoveredOnTheNextStart() throws Exception {
		// The server's only answer is BANNERS, so every request gets it.
		HttpServer server = server(new String[] {BANNERS});
		try {
			AdRequest.start(activity, url(server), errors);
			waitFor(() -> AdData.getInstance().haveBanners());
			// The received JSON is stored exactly as the server sent it.
			assertEquals(BANNERS, AdStorage.loadReceivedJSON(activity));
			AdRequest.instance.stopRequests();
		} finally {
			server.stop(0);
		}
		TestSupport.resetAdLib();
		// After the reset, with no request made, banner 5 can come only from the stored JSON.
		AdData.getInstance().recoverySavedData(activity);
		assertEquals(5, AdData.getInstance().getBanners().get(0).getId());
	}

	@Test
	public void failedAndBadAnswersAreCountedRetriedAndKeepTheSavedBanners() throws Exception {
		// An update rate of 1 second repeats the request quickly. The first answer succeeds, the
		// second is a 500 counted as SERVER_REQUEST_ERROR, and every later one is "not json",
		// counted as INVALID_JSON.
		String quick = BANNERS.replace("\"banners_update_rate\":20", "\"banners_update_rate\":1");
		HttpServer server = server(new String[] {quick, null, "not json"});
		try {
			AdRequest.start(activity, url(server), errors);
			waitFor(() -> AdStorage.loadErrorStatistics(activity, AdStorage.ADLIB_KEYS_ERROR_STATISTICS[0])
					.contains("INVALID_JSON"));
			AdRequest.instance.stopRequests();
		} finally {
			server.stop(0);
		}
		JSONObject counted = new JSONObject(
				AdStorage.loadErrorStatistics(activity, AdStorage.ADLIB_KEYS_ERROR_STATISTICS[0]));
		assertEquals(1, counted.getInt("SERVER_REQUEST_ERROR"));
		assertEquals(1, counted.getInt("INVALID_JSON"));
		// The bad answers replace neither the stored JSON nor the parsed banners.
		assertEquals(quick, AdStorage.loadReceivedJSON(activity));
		assertEquals(5, AdData.getInstance().getBanners().get(0).getId());
	}

	/** Answers the n-th request with answers[n], 500 for null; the last answer repeats. */
	private HttpServer server(String[] answers) throws Exception {
		AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system choose a free port, which url reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/1/42/get", exchange -> {
			// Math.min clamps the index: with three answers, the fifth request still gets
			// answers[2].
			String answer = answers[Math.min(requests.getAndIncrement(), answers.length - 1)];
			byte[] body = (answer == null ? "error" : answer).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(answer == null ? 500 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	private String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/1/42/get";
	}

	@Test
	public void statisticsMergeByBannerAndAFailedSendIsWrittenBack() throws Exception {
		stats.onBannerRequested(7, 5, "acme");
		// Each save adds to what is already stored, so the two saves give banner 5 two requests,
		// while banner 6 has only its click.
		stats.saveStatistics(false);
		stats.onBannerRequested(7, 5, "acme");
		stats.onBannerClicked(7, 6, "other");
		stats.saveStatistics(false);
		assertEquals("2,0,0", saved(AdStorage.ADLIB_KEYS_STATISTICS[0], 5));
		assertEquals("0,0,1", saved(AdStorage.ADLIB_KEYS_STATISTICS[0], 6));

		StatListener other = new StatListener(activity, 42, errors, AdStorage.ADLIB_KEYS_STATISTICS[3]);
		other.onBannerImpressed(7, 5, "acme");
		// A second listener stores an impression of banner 5 under another statistics key.
		other.saveStatistics(true);

		setNoNetwork(activity);
		stats.onTimeToSendStat();
		// With no network, the send gathers every statistics key, empties key 3 and writes the
		// merged counts back under key 0, so banner 5 becomes 2,1,0.
		waitFor(() -> AdStorage.loadStatistics(activity, AdStorage.ADLIB_KEYS_STATISTICS[3]).equals("")
				&& !AdStorage.loadStatistics(activity, AdStorage.ADLIB_KEYS_STATISTICS[0]).equals(""));
		assertEquals("2,1,0", saved(AdStorage.ADLIB_KEYS_STATISTICS[0], 5));
		assertEquals("0,0,1", saved(AdStorage.ADLIB_KEYS_STATISTICS[0], 6));
	}

	@Test
	public void statisticsSurviveEventsSavesAndSendsAtTheSameTime() throws Exception {
		setNoNetwork(activity);
		Semaphore writtenBack = new Semaphore(0);
		// The subclass releases a permit after each write-back from a failed send, so the loop can
		// wait for each send to finish.
		StatListener listener = new StatListener(activity, 42, errors, AdStorage.ADLIB_KEYS_STATISTICS[0]) {
			@Override
			public void onNoInternetConnection() {
				super.onNoInternetConnection();
				writtenBack.release();
			}
		};
		listener.stopStatSaveTimer();
		// Many saved events make every read of the storage take a while
		for (int i = 0; i < 5000; i++) {
			listener.onBannerRequested(7, 6, "other");
		}
		listener.saveStatistics(false);
		AtomicBoolean running = new AtomicBoolean(true);
		// A second thread saves without pause while events are recorded and sends run, so all
		// three race each other.
		Thread timer = new Thread(() -> {
			while (running.get()) {
				listener.saveStatistics(false);
			}
		});
		timer.start();
		for (int i = 1; i <= 200; i++) {
			listener.onBannerRequested(7, 5, "acme");
			Thread.sleep(1);
			if (i % 20 == 0) {
				listener.onTimeToSendStat();
				assertTrue(writtenBack.tryAcquire(10, TimeUnit.SECONDS));
			}
		}
		running.set(false);
		timer.join();
		listener.saveStatistics(false);
		// The exact totals show that no event was lost or counted twice under the concurrent saves
		// and sends.
		assertEquals("200,0,0", saved(AdStorage.ADLIB_KEYS_STATISTICS[0], 5));
		assertEquals("5000,0,0", saved(AdStorage.ADLIB_KEYS_STATISTICS[0], 6));
	}

	@Test
	public void openAndCloseAcrossTwoActivitiesClosesTheAppOnce() throws Exception {
		setNoNetwork(activity);
		String first = AdStorage.ADLIB_KEYS_ERROR_STATISTICS[0], closeKey = AdStorage.ADLIB_KEYS_ERROR_STATISTICS[8];
		ActivityController<startActivity> start = Robolectric.buildActivity(startActivity.class).setup();
		// Clicking startTwo starts ReactionMainActivity, which is then built from that intent, so
		// two activities are open.
		start.get().findViewById(com.rennerix.spellingreactor.R.id.startTwo).performClick();
		Intent game = shadowOf(start.get()).getNextStartedActivity();
		ActivityController<ReactionMainActivity> reaction = Robolectric.buildActivity(ReactionMainActivity.class, game)
				.setup();
		errors.onError(ErrorCode.INVALID_JSON);

		// Stopping one of two started activities does not close the app: after 300 ms the error
		// count still sits under the first key.
		start.pause().stop();
		Thread.sleep(300);
		assertEquals("{\"INVALID_JSON\":1}", AdStorage.loadErrorStatistics(activity, first));

		// On close the error statistics are sent; with no network they are written back under Ad's key
		reaction.pause().stop();
		waitFor(() -> AdStorage.loadErrorStatistics(activity, first).equals("")
				&& AdStorage.loadErrorStatistics(activity, closeKey).equals("{\"INVALID_JSON\":1}"));
	}

	@Test
	public void usageSavesTheUserIdOnlyOnSuccess() {
		Usage usage = new Usage(activity, 42, errors);
		usage.onResponceReceived("{\"result\":\"success\",\"user_id\":8}");
		assertEquals(8, AdStorage.loadUserId(activity));
		// A reply whose result is not "success" leaves the stored user id at 8.
		usage.onResponceReceived("{\"result\":\"error\",\"user_id\":9}");
		assertEquals(8, AdStorage.loadUserId(activity));
	}

	@Test
	public void errorsAreCountedByCodeAndWrittenBackWhenNotSent() throws Exception {
		// The three errors store INVALID_JSON 2 and SERVER_REQUEST_ERROR 1 under key 0, while key
		// 4 holds further counts to be merged in.
		errors.onError(ErrorCode.INVALID_JSON);
		errors.onError(ErrorCode.INVALID_JSON);
		errors.onError(ErrorCode.SERVER_REQUEST_ERROR);
		AdStorage.saveErrorStatistics(activity, AdStorage.ADLIB_KEYS_ERROR_STATISTICS[4],
				"{\"STATISTICS_SEND_ERROR\":1,\"INVALID_JSON\":1}");

		setNoNetwork(activity);
		errors.onTimeToSendErrorStat();
		waitFor(() -> AdStorage.loadErrorStatistics(activity, AdStorage.ADLIB_KEYS_ERROR_STATISTICS[4]).equals("")
				&& AdStorage.loadErrorStatistics(activity, AdStorage.ADLIB_KEYS_ERROR_STATISTICS[0])
						.contains("STATISTICS_SEND_ERROR"));
		JSONObject counted = new JSONObject(
				AdStorage.loadErrorStatistics(activity, AdStorage.ADLIB_KEYS_ERROR_STATISTICS[0]));
		// INVALID_JSON is 2 from key 0 plus 1 from key 4, written back under key 0 because the
		// send had no network.
		assertEquals(3, counted.getInt("INVALID_JSON"));
		assertEquals(1, counted.getInt("SERVER_REQUEST_ERROR"));
		assertEquals(1, counted.getInt("STATISTICS_SEND_ERROR"));
	}
}
