package com.rennerix.spellingreactor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.am.adlib.Ad;
import com.am.adlib.banner.AdWebView;

public class startActivity extends Activity {
	/** Linearlayout that holds the buttons and the spacer view */
	private LinearLayout mMainLayout;
	
	private Button mStartBtnTwo;
	
	private Button mOther;

	private AdWebView adWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RelativeLayout adbannerlayout = new RelativeLayout(this);

		// The findViewById calls below depend on R.layout.start being set as content through this
		// call.
		Ad ad = Ad.start(this);
		ad.setContentView(R.layout.start,adbannerlayout);

		adWebView = ad.createBannerWebView(adbannerlayout);
        
        adWebView.start();
		// Get a reference to the main linearlayout
		mMainLayout = (LinearLayout) findViewById(R.id.startmainlayout);
		
		
		mStartBtnTwo = (Button) findViewById(R.id.startTwo);
		mOther = (Button) findViewById(R.id.cross);
		
		// Declare and instantiate a OnClickListener
		View.OnClickListener listener = new View.OnClickListener() {
			// Set up onClickListener
			public void onClick(View v) {
				Intent gameScreen = new Intent(getApplicationContext(),
						ReactionMainActivity.class);

				startActivity(gameScreen);
			
			}
		};
		
		// Set ClickListener for the newgame button
		mStartBtnTwo.setOnClickListener(listener);
		
		// Declare and instantiate a OnClickListener
		View.OnClickListener listener2 = new View.OnClickListener() {
			// Set up onClickListener
			public void onClick(View v) {
				Intent gameScreen = new Intent(getApplicationContext(),
						CrossPromoActivity.class);

				startActivity(gameScreen);
			
			}
		};
		
		// Set ClickListener for the cross promo
		mOther.setOnClickListener(listener2);
		
		// Get a DisplayMetric instance to query the display properties like width and height
		DisplayMetrics displaymetrics = new DisplayMetrics();
		
		// Get the display properties
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		int width = displaymetrics.widthPixels;
		// Spacer height keeps a 320x50 ratio to the screen width. For example, a width of 1080
		// gives 50*1080/320 = 168 after truncation.
		int pHeight = 50*width/320;
		
		View spacer = new View(this);
		LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(width, pHeight);
		spacer.setLayoutParams(lparam);
		
		// Add a spacer view with a 320x50 aspect ratio to the linearlayout
		mMainLayout.addView(spacer);
	}
	@Override
	protected void onDestroy() {
		// The banner is stopped before the activity is torn down.
		adWebView.stop();
		adWebView = null;
		super.onDestroy();
	}

	@Override
	protected void onStop() {

		// Ad.onStop and Ad.onStart are paired with the activity's stop and start.
		Ad.onStop(this);

		super.onStop();
	}
	
	@Override
	protected void onStart() {

		Ad.onStart(this);

		super.onStart();
	}
	
	@Override
	public void onBackPressed() {
		
		// Back opens the home screen instead of finishing this activity, so it stays in its task.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		
	}

}
