/*
 * A LinearLayout base for one mini game that holds a question text, a play count and how long the
 * task is shown. Its default answers are fixed and its play hooks do nothing.
 */
package com.rennerix.spellingreactor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class MiniGame  extends LinearLayout{
	private int mGameTimes;
	private String mQuestion;
	private long mTimeShowTask;
	
	/**
	 * The params argument is not used; only timeShow is kept.
	 */
	public MiniGame(Context context,  ViewGroup.LayoutParams params, long timeShow) {
		super(context);
		mTimeShowTask=timeShow;
	}

	public MiniGame(Context context, AttributeSet attrs,  ViewGroup.LayoutParams params, long timeShow) {
		super(context, attrs);
		mTimeShowTask=timeShow;
	}

	/**
	 * Always true and -1 here; other code may use -1 to mean there is no right answer.
	 */
	public boolean isTrue(){
		return true;
	}
	public int getRightAnswer(){
		return -1;
	}
	public void setQuestion(String quest){
		mQuestion=quest;
	}
	public String getQuestion(){
		return mQuestion;
	}
	public void playerTapped(){
	}
	public void startGame() {
		
	}
	public void showResult() {
		
	}
	public void setGameTimes(int gametimes) {
		mGameTimes=gametimes;
	}
	public int getGameTimes() {
		return mGameTimes;
	}
	public long getTimeShowTask() {
		return mTimeShowTask;
	}
}
