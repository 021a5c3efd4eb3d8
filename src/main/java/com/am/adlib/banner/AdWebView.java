package com.am.adlib.banner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.am.adlib.data.AdData;
import com.am.adlib.data.Banner;
import com.am.adlib.data.StatErrorListener;
import com.am.adlib.data.StatListener;

import java.util.ArrayList;

/**
 * Shows the banners of AdData in turn, each for its refresh rate, and records their requests,
 * impressions and clicks.
 */
public class AdWebView extends WebView {

	// With no banners, the time before looking again
	private static final int NO_BANNERS_DELAY = 10 * 1000; // 10 seconds

	private StatListener statListener;

	private Handler handler = new Handler(Looper.getMainLooper());

	private WebViewState state = WebViewState.PEACE;

	// The banners in the order of showing, the index of the next one and the one shown
	private ArrayList<Banner> banners = new ArrayList<Banner>();
	private int next = 0;
	private Banner banner = null;

	private Runnable showNext = new Runnable() {
		@Override
		public void run() {
			showNextBanner();
		}
	};

	public AdWebView(Activity activity, StatListener statListener, StatErrorListener statErrorListener, int id) {
		super(activity);
		this.statListener = statListener;
		setId(id);
		setWebViewClient(new AdWebViewClient());
	}

	/**
	 * Places the banner in a RelativeLayout by the words left/center/right and top/center/bottom.
	 */
	public void setParams(ViewGroup layout, String xGravity, String yGravity) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AdScreen.getBannerWidth(),
				AdScreen.getBannerHeight());

		if (xGravity.equals("left")) {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if (xGravity.equals("center")) {
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else if (xGravity.equals("right")) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}

		if (yGravity.equals("top")) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else if (yGravity.equals("center")) {
			params.addRule(RelativeLayout.CENTER_VERTICAL);
		} else if (yGravity.equals("bottom")) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}

		setLayoutParams(params);
	}

	public void start() {
		showNextBanner();
	}

	public void stop() {
		handler.removeCallbacks(showNext);
		stopLoading();
		state = WebViewState.PEACE;
	}

	/**
	 * After the last banner, the banners are taken afresh from AdData. With none, the default
	 * banner or a blank page shows until the next look.
	 */
	private void showNextBanner() {
		if (next >= banners.size()) {
			AdData adData = AdData.getInstance();
			if (adData.haveBanners()) {
				banners = adData.createBannersArray(adData.getBanners());
			} else {
				banners = new ArrayList<Banner>();
			}
			next = 0;
		}

		if (banners.isEmpty()) {
			banner = null;
			String defaultBanner = AdData.getInstance().getDefaultBanner();
			if (defaultBanner != null) {
				state = WebViewState.LOAD_DEFAULT_BANNER;
				loadDataWithBaseURL(null, defaultBanner, "text/html", "utf-8", null);
			} else {
				state = WebViewState.LOAD_BLANK;
				loadUrl("about:blank");
			}
			handler.postDelayed(showNext, NO_BANNERS_DELAY);
		} else {
			banner = banners.get(next++);
			state = WebViewState.LOAD_BANNER;
			statListener.onBannerRequested(getId(), banner.getId(), banner.getCompany());
			if (banner.isUrl()) {
				loadUrl(banner.getText());
			} else {
				loadDataWithBaseURL(banner.getBaseUrl(), banner.getText(), "text/html", "utf-8", null);
			}
			handler.postDelayed(showNext, banner.getRefreshRate() * 1000);
		}
	}

	private class AdWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			if (state == WebViewState.LOAD_BANNER) {
				statListener.onBannerImpressed(getId(), banner.getId(), banner.getCompany());
			}
			state = WebViewState.PEACE;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Until the page has finished, its loads are its own, such as redirects
			if (state != WebViewState.PEACE) {
				return false;
			}
			if (banner != null) {
				statListener.onBannerClicked(getId(), banner.getId(), banner.getCompany());
			}
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
	}
}
