/*
 * Shows a screen of three buttons, each opening a fixed store page for another game, with a banner
 * ad below. The ad library inflates the layout and starts the banner before the buttons are looked
 * up. Each click goes through StartActivity, which falls back to a short toast when no app can
 * open the link. The activity's start, stop and destroy events are passed on to the ad library so
 * the banner's life follows the screen's.
 */
package com.rennerix.spellingreactor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.am.adlib.Ad;
import com.am.adlib.banner.AdWebView;

public class CrossPromoActivity extends Activity {

	private LinearLayout mMainLayout;
	private Button mGuessPic,mFourPics,mConnect;
	
	private AdWebView adWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		  RelativeLayout adBannerLayout = new RelativeLayout( this );
        Ad adBanner = Ad.start( this );
        // The ad library inflates the layout inside adBannerLayout and makes it the content view,
        // so the findViewById calls below only find views after this line.
        adBanner.setContentView(R.layout.crosspromo, adBannerLayout);
        adWebView = adBanner.createBannerWebView( adBannerLayout );
        // adWebView is kept in a field so onDestroy can stop this same banner.
        adWebView.start(); // to start banner ad
		
		mMainLayout=(LinearLayout)findViewById(R.id.crossmainlayout);
		
		mGuessPic = (Button) findViewById(R.id.guess);

		mFourPics = (Button) findViewById(R.id.fourpics);

		mConnect = (Button) findViewById(R.id.connect);

        mGuessPic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent rateIntent = new Intent(Intent.ACTION_VIEW);

					rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.rennerix.game"));

					// A false result means no installed app handles the link, so a toast is shown
					// instead of the activity crashing.
					if (!StartActivity(rateIntent))
						notifyMarketError();
			}
		});    		
        
        mFourPics.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent rateIntent = new Intent(Intent.ACTION_VIEW);

				
					rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.rennerix.fourpicsoneredundant"));

					if (!StartActivity(rateIntent))
						notifyMarketError();
			}
		});    		
        
        mConnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent rateIntent = new Intent(Intent.ACTION_VIEW);

				
					rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.rennerix.connectall"));

					if (!StartActivity(rateIntent))
						notifyMarketError();
			}
		});    		
        
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		int width = localDisplayMetrics.widthPixels;
		// Scales a 320 by 50 banner to the screen width, e.g. width 720 gives 720*50/320 = 112
		// pixels.
		int adHeight = width*50/320;
		View nView= new View(this);
		LinearLayout.LayoutParams lParams= new LinearLayout.LayoutParams(width,adHeight);
		nView.setLayoutParams(lParams);
		// The empty view is appended at the end of the main layout and takes up a banner-sized
		// height there.
		mMainLayout.addView(nView);
		
	}

	@Override
	protected void onDestroy() {
	        // The banner is stopped before super.onDestroy, and the field is then cleared.
	        adWebView.stop();
	        adWebView = null;
	        super.onDestroy();
	    }

	@Override
	protected void onStop() {
	        Ad.onStop( this );
	        super.onStop();
	    }

	@Override
	protected void onStart() {
	        Ad.onStart( this );
	        super.onStart();
	    }
	
	void notifyMarketError() {
		Toast.makeText(this, getString(R.string.market_error), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returns true once startActivity returns without error, and false only on
	 * ActivityNotFoundException; any other exception still propagates.
	 */
	boolean StartActivity(Intent aIntent) {
		try
		{
			startActivity(aIntent);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			return false;
		}
	}
	
}
