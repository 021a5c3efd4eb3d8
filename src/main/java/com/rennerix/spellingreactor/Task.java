package com.rennerix.spellingreactor;

/**
 * One puzzle: a word with a "_" gap, three letter choices and the index of the correct choice.
 */
public class Task {
	
	/** The word that should be solved*/
	private String mWord;
	
	/** All three letter choices to solve the word */
	private String mLetters[];
	
	/** Index of the correct letter choice */
	private int  mCorrectAnswer;

	public Task(String aWord, String[] aLetters, int aCorrect) {
		mWord = aWord;
		// The array is stored as passed and returned by getLetters, so callers share the same
		// instance.
		mLetters = aLetters;
		mCorrectAnswer = aCorrect;
		
	}
	
	public String getWord() {
		return mWord;
	}
	
	public String[] getLetters() {
		return mLetters;
	}
	public int getCorrectAnswer() {
		return mCorrectAnswer;
	}

}
