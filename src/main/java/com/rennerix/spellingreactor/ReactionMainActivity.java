/*
 * Runs a two-player spelling duel on one screen: an upper row of three buttons (mButton1-3) and a
 * lower row (mButton4-6) answer the same question, and the first tap of each round scores +1 or -1
 * for that row's player. onCreate sets up the layout with an ad banner and shows a 3-2-1
 * countdown. It then swaps in a SpellingMiniGame, whose change events fill both rows with answers.
 * Each tap clears all six listeners, and showRightWrong restores them a second later; after
 * getGameTimes() rounds, startAnotherGame shows the winner or replays on a tie, with all UI work
 * from Timer threads posted through mHandler.
 */
package com.rennerix.spellingreactor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.am.adlib.Ad;
import com.am.adlib.banner.AdWebView;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Timer;
import java.util.TimerTask;

public class ReactionMainActivity extends Activity {
	private Button mButton1;
	private Button mButton2;
	private Button mButton3;
	private Button mButton4;
	private Button mButton5;
	private Button mButton6;
	private LinearLayout mUpperLayout;
	private LinearLayout mMiddleLayout;
	private LinearLayout mLowerLayout;
	private LinearLayout mMainLayout;
	private TextView mUpperScoreTV;
	private TextView mLowerScoreTV;
	private TextView mUpperTV;
	private TextView mLowerTV;
	/**
	 * Shared timer for the countdown, the game start and the result delay; its tasks run off the
	 * main thread, so each one posts its UI work through mHandler.
	 */
	private Timer mUITimer;
	/**
	 * Created in InitGame during onCreate, so it is bound to the main thread's looper.
	 */
	private Handler mHandler;
	/**
	 * Upper player's score, shown in mUpperScoreTV; a right tap adds 1 and a wrong one subtracts
	 * 1, so it can go negative.
	 */
	private int mPlayerScore1 = 0;
	/**
	 * Lower player's score, kept the same way in mLowerScoreTV; comparing the two decides between
	 * a replay and the result screen.
	 */
	private int mPlayerScore2 = 0;
	/**
	 * Rounds answered in the current mini game; set back to 0 once it reaches that game's
	 * getGameTimes().
	 */
	private int mGameTimes = 0;
	
	/**
	 * Queue of further mini games; startAnotherGame takes them from index 0 and uses the tie or
	 * result logic once it is empty.
	 */
	ArrayList<MiniGame> mGameList;
	
	private MiniGame mCurrentMiniGame;
	String mCurrentLang;
	private AdWebView adWebView;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout root = new RelativeLayout(this);
		// The activity layout is handed to the ad library together with root; the views looked up
		// below come from that layout.
		Ad ad = Ad.start(this);
        ad.setContentView(R.layout.activity_reaction_main, root);
        adWebView = ad.createBannerWebView(root);
        adWebView.start();
		mMainLayout = (LinearLayout) findViewById(R.id.mainlayout);
		mButton1 = (Button) findViewById(R.id.button1);
		mButton2 = (Button) findViewById(R.id.button2);
		mButton3 = (Button) findViewById(R.id.button3);
		mButton4 = (Button) findViewById(R.id.button4);
		mButton5 = (Button) findViewById(R.id.button5);
		mButton6 = (Button) findViewById(R.id.button6);
		// InitGame looks up the remaining views and creates mUITimer and mHandler, which the rest
		// of onCreate uses, so it must run here after the layout is set.
		InitGame();
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		final SpellingMiniGame spmg = new SpellingMiniGame(this,params, 6000L);
		// 30 answered rounds make one match; showRightWrong compares mGameTimes with this value.
		spmg.setGameTimes(30);
		spmg.addEventListener(new GameChangedListenerClass(){

			@Override
			public void handleGameChangedEvent(EventObject arg0) {
				// The lower row gets the three answers in order and the upper row gets them
				// reversed, e.g. answers A,B,C give buttons 4-6 A,B,C and buttons 1-3 C,B,A; the
				// array needs at least three entries.
				String[]arr = spmg.getAnswers();
		    	
		    	mButton4.setText(arr[0]);
		    	mButton5.setText(arr[1]);
		    	mButton6.setText(arr[2]);
		    	mButton1.setText(arr[2]);
		    	mButton2.setText(arr[1]);
		    	mButton3.setText(arr[0]);

	
			}
			
		});
		mCurrentMiniGame = spmg;
		
		mInflater = (LayoutInflater) getSystemService
			    (Context.LAYOUT_INFLATER_SERVICE);
		
		// This countdown view fills the middle area until the 3000 ms task replaces it with the
		// mini game.
		View v  = mInflater.inflate(R.layout.correctwordgame, null, false);
		mMiddleLayout.addView(v);
		LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mMiddleLayout.getChildAt(0).setLayoutParams(linParams);
		
        final TextView tvUpper = (TextView) v.findViewById(R.id.upper);
		final TextView tvLower = (TextView) v.findViewById(R.id.lower);
		tvUpper.setTextSize(34);
		tvLower.setTextSize(34);
		mUpperTV.setText(mCurrentMiniGame.getQuestion());
		mLowerTV.setText(mCurrentMiniGame.getQuestion());

		// Only TV and xhigh densities get larger score text and padding; every other density keeps
		// the layout's sizes.
		switch (this.getResources().getDisplayMetrics().densityDpi) {
	    case DisplayMetrics.DENSITY_TV:
	    	mUpperTV.setTextSize(24f);
	    	mLowerTV.setTextSize(24f);
	    	mUpperScoreTV.setTextSize(32f);
	    	mUpperScoreTV.setPadding(30,30,30,30);
	    	mLowerScoreTV.setTextSize(32f);
	    	mLowerScoreTV.setPadding(30,30,30,30);
	    	mUpperTV.setPadding(30,30,30,30);
	    	mLowerTV.setPadding(30,30,30,30);
	        break;
	    case DisplayMetrics.DENSITY_XHIGH:
	    	mUpperTV.setPadding(30,30,30,30);
	    	mLowerTV.setPadding(30,30,30,30);
	    	
	    	mUpperScoreTV.setTextSize(28f);
	    	mUpperScoreTV.setPadding(30,30,30,30);

	    	mLowerScoreTV.setTextSize(28f);
	    	mLowerScoreTV.setPadding(30,30,30,30);
	        break;
	    }
		
		int height;
		int width;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		// Spacer sized for a 320x50 banner scaled to the screen width
		height = width*50/320;
		View view = new View(this);
	    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(width, height);
	    view.setLayoutParams(lParams);
	    
	    mMainLayout.addView(view);
	    

		// Shows 3, 2 and 1 at 0, 1000 and 2000 ms (k = 3 - i); copying k into a final local gives
		// each task its own value.
		for (int i = 0 ; i < 3; i++) {
			final int k = 3-i;
			mUITimer.schedule(new TimerTask(){

				@Override
				public void run() {
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							// Runs on the main thread through mHandler, because views may only be
							// changed there.
							tvUpper.setText(""+k);
							tvLower.setText(""+k);
							
						}}); 
				}
			
			}, 1000*i);
			
		}
		
		// Both listeners must be assigned before the 3000 ms task calls setButtonListeners, or the
		// buttons would get null listeners.
		mButtonListenerUpper = new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clearing all six listeners first means only the first tap by either player
				// counts this round.
				setNullButtonListeners();
				mCurrentMiniGame.playerTapped();
				mCurrentMiniGame.showResult();
				String s = ""+mCurrentMiniGame.getRightAnswer();
				// The right answer is turned into a string and compared with the tapped button's
				// tag, so each tag must match that string form for the answer its button shows.
				if (s.equals(v.getTag().toString())){
					v.setBackgroundResource(R.drawable.right_button);
					mPlayerScore1++;
				}
				else {
					v.setBackgroundResource(R.drawable.wrong_button);
					// A wrong tap costs a point, e.g. a score of 2 drops to 1.
					mPlayerScore1--;
				}
				mUpperScoreTV.setText(""+mPlayerScore1);
				showRightWrong();
			}
			
		};	

		// Same flow as the upper listener, but it scores the lower player.
		mButtonListenerLower = new OnClickListener(){
			@Override
			public void onClick(View v) {
				setNullButtonListeners();
				mCurrentMiniGame.playerTapped();
				mCurrentMiniGame.showResult();
				String s = ""+mCurrentMiniGame.getRightAnswer();

				if (s.equals(v.getTag().toString())){
					v.setBackgroundResource(R.drawable.right_button);
					mPlayerScore2++;
				}
				else {
					mPlayerScore2--;
					v.setBackgroundResource(R.drawable.wrong_button);
				}
				mLowerScoreTV.setText(""+mPlayerScore2);
				showRightWrong();
			}
			
		};
		// At 3000 ms, just after the countdown shows 1, the countdown view is swapped for the mini
		// game and input is turned on.
		mUITimer.schedule(new TimerTask(){
			
			@Override
			public void run() {
				mHandler.post(new Runnable(){

					@Override
					public void run() {
						mMiddleLayout.removeAllViews();
						mMiddleLayout.addView(mCurrentMiniGame);
						mCurrentMiniGame.startGame();
						setButtonListeners();
					}
				});
				
			}
		}, 3000);
		
	}
	
	
	    
	private OnClickListener mButtonListenerLower;
	private OnClickListener mButtonListenerUpper;

	private LayoutInflater mInflater;
	@Override
	protected void onDestroy() {
		// The banner is stopped and its reference dropped before the framework tears the activity
		// down.
		adWebView.stop();
	    adWebView = null;
		super.onDestroy();
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onStop() {
		// The ad library is told of the stop before the framework call, as onStart does for the
		// start.
		Ad.onStop(this);
		super.onStop();
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
		Ad.onStart(this);
		super.onStart();
	}
	
	private View.OnTouchListener mListener;
	
	/**
	 * Detaches every answer button so taps are ignored while a result is shown or before a round
	 * begins.
	 */
	public void setNullButtonListeners(){
		mButton1.setOnClickListener(null);
		mButton2.setOnClickListener(null);
		mButton3.setOnClickListener(null);
		mButton4.setOnClickListener(null);
		mButton5.setOnClickListener(null);
		mButton6.setOnClickListener(null);
	}
	
	/**
	 * Buttons 1-3 score the upper player and buttons 4-6 the lower player.
	 */
	public void setButtonListeners(){
		mButton1.setOnClickListener(mButtonListenerUpper);
		mButton2.setOnClickListener(mButtonListenerUpper);
		mButton3.setOnClickListener(mButtonListenerUpper);
		mButton4.setOnClickListener(mButtonListenerLower);
		mButton5.setOnClickListener(mButtonListenerLower);
		mButton6.setOnClickListener(mButtonListenerLower);
	}
	
	/**
	 * Each answer freezes input for 1000 ms, then resets the buttons and counts the round. After
	 * getGameTimes() rounds (30 for the spelling game), the counter goes back to 0 and the next
	 * game is chosen. Each call makes its own Timer instead of using mUITimer, and cancels it
	 * once its task has run.
	 */
	public void showRightWrong() {
		setNullButtonListeners();
		long pause = 1000;
		final Timer tm = new Timer();
		tm.schedule(new TimerTask(){

			@Override
			public void run() {
				// Cancelling inside the task ends this one-shot Timer's thread once its only task
				// has started.
				tm.cancel();
				mHandler.post(new Runnable(){

					@Override
					public void run() {
						mButton1.setBackgroundResource(R.drawable.button);
						mButton2.setBackgroundResource(R.drawable.button);
						mButton3.setBackgroundResource(R.drawable.button);
						
						mButton4.setBackgroundResource(R.drawable.button);
						mButton5.setBackgroundResource(R.drawable.button);
						mButton6.setBackgroundResource(R.drawable.button);
						setButtonListeners();
						mGameTimes++;
						// E.g. with 30 rounds, the 30th answer makes mGameTimes 30, which is not
						// below 30, so the counter resets and startAnotherGame runs.
						if (mGameTimes<mCurrentMiniGame.getGameTimes()){
							mCurrentMiniGame.startGame();
						}
						else {
							mGameTimes = 0;
							startAnotherGame();
						}
					}});
			}
			
		}, pause);
	}

	/**
	 * Looks up the layouts, question and score views, shows the starting score of 0 for each
	 * player and empties the middle area; mGameList starts empty.
	 */
	public void InitGame() {
		mUpperLayout = (LinearLayout)  findViewById(R.id.upperlayout);
		mMiddleLayout = (LinearLayout)  findViewById(R.id.middlelayout);
		mLowerLayout = (LinearLayout) findViewById(R.id.lowerlayout);
		mUpperTV = (TextView)  findViewById(R.id.uppertext);
		mLowerTV = (TextView)  findViewById(R.id.lowertext);
		mUpperScoreTV = (TextView)  findViewById(R.id.upperscore);
		mLowerScoreTV = (TextView)  findViewById(R.id.lowerscore);
		mLowerScoreTV.setText(""+mPlayerScore2);
		mUpperScoreTV.setText(""+mPlayerScore1);
		mMiddleLayout.removeAllViews();
				
		mUITimer = new Timer();
        mHandler = new Handler();
        
		mGameList = new ArrayList<MiniGame>();
	}
	
	public void startAnotherGame(){
		// Clears the result-screen touch listeners from both halves before anything else is shown.
		mUpperLayout.setOnTouchListener(null);
		mLowerLayout.setOnTouchListener(null);
		int gameNo = 0;
		// The next queued game is removed from the front, its question shown, and it starts after
		// 700 ms.
		if (!mGameList.isEmpty()){
			mMiddleLayout.removeAllViews();
			mCurrentMiniGame = mGameList.get(gameNo);
			mGameList.remove(gameNo);
			mUpperTV.setText(mCurrentMiniGame.getQuestion());
			mLowerTV.setText(mCurrentMiniGame.getQuestion());
			mMiddleLayout.addView(mCurrentMiniGame);
			runGame(700);
		}
		else {
			// On a tie the current game just plays again with fresh buttons and listeners, and
			// mGameTimes, already reset to 0, counts a full new set of rounds.
			if (mPlayerScore1==mPlayerScore2){
				mCurrentMiniGame.startGame();
				setButtonListeners();
				mButton1.setBackgroundResource(R.drawable.button);
				mButton2.setBackgroundResource(R.drawable.button);
				mButton3.setBackgroundResource(R.drawable.button);
				mButton4.setBackgroundResource(R.drawable.button);
				mButton5.setBackgroundResource(R.drawable.button);
				mButton6.setBackgroundResource(R.drawable.button);
				
			}
			else {
				mMiddleLayout.removeAllViews();
				LayoutInflater lInflater = (LayoutInflater) getSystemService
					    (Context.LAYOUT_INFLATER_SERVICE);
				View v  = lInflater.inflate(R.layout.result, null, false);
				mMiddleLayout.addView(v);
				final ImageView arrowUp = (ImageView) v.findViewById(R.id.arrow_up);
				final ImageView arrowDown = (ImageView) v.findViewById(R.id.arrow_down);
		
				// A touch on either half relaunches the app's launch activity with NEW_TASK and
				// CLEAR_TOP; returning false leaves the touch unconsumed.
				mListener = new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						Intent i = getApplicationContext().getPackageManager()
								  .getLaunchIntentForPackage(getApplicationContext().getPackageName());
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP );
								startActivity(i);
								
						return false;
					}					};
				switch (this.getResources().getDisplayMetrics().densityDpi) {
			    case DisplayMetrics.DENSITY_TV:
			    	mUpperTV.setTextSize(32f);
			    	mLowerTV.setTextSize(32f);
			        break;
			    case DisplayMetrics.DENSITY_XHIGH:
			    	mUpperTV.setTextSize(32f);
			    	mLowerTV.setTextSize(32f);
			        break;
				}
				
				
				// Upper player wins: the upper arrow shows, the upper half is highlighted and all
				// buttons are hidden; only after 1000 ms do the texts change and taps start the
				// relaunch.
				if (mPlayerScore1 > mPlayerScore2){
					arrowDown.setVisibility(View.INVISIBLE);
					arrowUp.setVisibility(View.VISIBLE);
					mUpperTV.setTextSize(26f);
					mLowerTV.setTextSize(26f);
			    	mUpperTV.setText(R.string.winner);
			    	mLowerTV.setText("");
			    	mButton1.setVisibility(View.GONE);
					mButton2.setVisibility(View.GONE);
					mButton3.setVisibility(View.GONE);
					
					mButton4.setVisibility(View.GONE);
					mButton5.setVisibility(View.GONE);
					mButton6.setVisibility(View.GONE);
					LinearLayout greyUpper = (LinearLayout) findViewById(R.id.greyUpperLayout);
					LinearLayout greyLower = (LinearLayout) findViewById(R.id.greyLowerLayout);
					greyUpper.setBackgroundColor(Color.TRANSPARENT);
					greyLower.setBackgroundColor(Color.TRANSPARENT);
					mUpperLayout.setBackgroundResource(R.drawable.right_button);
					mLowerLayout.setBackgroundResource(R.drawable.button);
					mUITimer.schedule(new TimerTask(){

						@Override
						public void run() {
							mHandler.post(new Runnable(){

								@Override
								public void run() {
									mUpperTV.setText(R.string.again);
							    	mLowerTV.setText(R.string.revenge);
									mUpperLayout.setOnTouchListener(mListener);
									mLowerLayout.setOnTouchListener(mListener);
								}});
						}
					},1000);
				}
				// Mirror case for the lower player; the two ifs cannot both hold, and equal scores
				// never reach here.
				if (mPlayerScore1 < mPlayerScore2){
					arrowUp.setVisibility(View.INVISIBLE);
					arrowDown.setVisibility(View.VISIBLE);
					mUpperTV.setTextSize(26f);
					mLowerTV.setTextSize(26f);
					mLowerTV.setText(R.string.winner);
					mUpperTV.setText("");
					mButton4.setVisibility(View.GONE);
					mButton5.setVisibility(View.GONE);
					mButton6.setVisibility(View.GONE);

					mButton1.setVisibility(View.GONE);
					mButton2.setVisibility(View.GONE);
					mButton3.setVisibility(View.GONE);
					LinearLayout greyUpper = (LinearLayout) findViewById(R.id.greyUpperLayout);
					LinearLayout greyLower = (LinearLayout) findViewById(R.id.greyLowerLayout);
					greyUpper.setBackgroundColor(Color.TRANSPARENT);
					greyLower.setBackgroundColor(Color.TRANSPARENT);
					mUpperLayout.setBackgroundResource(R.drawable.button);
					mLowerLayout.setBackgroundResource(R.drawable.right_button);
					mUITimer.schedule(new TimerTask(){

						@Override
						public void run() {
							mHandler.post(new Runnable(){

								@Override
								public void run() {
									mLowerTV.setText(R.string.again);
							    	mUpperTV.setText(R.string.revenge);
									mUpperLayout.setOnTouchListener(mListener);
									mLowerLayout.setOnTouchListener(mListener);
								}});
						}
					},1000);
				}
			}
		}
	}
	
	/**
	 * Starts the current game after time ms and turns the buttons back on with plain backgrounds;
	 * startAnotherGame passes 700.
	 */
	public void runGame(long time) {
			mUITimer.schedule(new TimerTask(){
				
				@Override
				public void run() {
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							mCurrentMiniGame.startGame();
							setButtonListeners();
							mButton1.setBackgroundResource(R.drawable.button);
							mButton2.setBackgroundResource(R.drawable.button);
							mButton3.setBackgroundResource(R.drawable.button);
							
							mButton4.setBackgroundResource(R.drawable.button);
							mButton5.setBackgroundResource(R.drawable.button);
							mButton6.setBackgroundResource(R.drawable.button);
						}});
					
				}
			}, time);
	}
	
	@Override
	public void onBackPressed() {
	    // super.onBackPressed is not called, so Back opens startActivity instead of finishing this
	    // screen.
	    Intent gameScreen = new Intent(getApplicationContext(), startActivity.class);
	    startActivity(gameScreen);
	}
}
