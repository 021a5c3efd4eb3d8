package com.rennerix.spellingreactor;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Mini game that shows a word with a "_" gap in both text views. Tasks are drawn at random, and no
 * task repeats until all of them have been shown once.
 */
public class SpellingMiniGame extends MiniGame{

	/** Texview for the upper part */
	private TextViewUD mUpper;
	
	/** Textview for the lower part */
	private TextView mLower;
	
	private Context mContext;
	
	/** Layout with two textview */
	View mGameLayout;
	
	/** Here we store the reference to the current task */
	private Task mCurrentTask;
	
	/** The ArrayList in which we store out task */
	private ArrayList<Task>  mTaskList;
	
	/** Timer that schedules the display of new tasks */
    private Timer mTimer;
	
	/** Handler to post updates to the UI thread */
	private final Handler mHandler;
	
	/** This is LayoutInflator obj */
	private LayoutInflater mInflater;
	
	/** List of listeners */ 
	private List _listeners = new ArrayList();
	
	/** Here we hold all the Tasks that are not yet shown. 
	 * When no more Tasks available, this list is filled up again
	 */
	private ArrayList<Integer>  mTasksNew;
	
	/**
	 * Constructor for the SpellingMiniGame
	 * @param context	The context for the View
	 * @param lparams	The layout params for the View
	 * @param timeshowgame	The time to show a task
	 */
	public SpellingMiniGame(Context context, ViewGroup.LayoutParams lparams,
			long timeshowgame) {
		super(context, lparams, timeshowgame);
		mContext = context;
		
		// Init ArrayList for Tasks
		mTaskList = new ArrayList<Task>();
		
		// Init ArrayList for New Tasks
		mTasksNew = new ArrayList<Integer>();
		
		// Read the words
		readData();
		
		// Set the question string
		setQuestion(mContext.getString(R.string.quest_spellinggame1));
		
		// mTasksNew holds indices into mTaskList, one per task, for the current round.
		for (int i=0; i<mTaskList.size(); i++) {
			mTasksNew.add(i);
		}
		
		// Created on the constructing thread. The timer threads post to it so that view updates
		// run on that thread.
		mHandler = new Handler();
		
		// Get a LayoutInflator obj for inflating the xml
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        // Set suitable layout params
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(lparam);
		
        // Inflate the xml
        mGameLayout = mInflater.inflate(R.layout.correctwordgame, null, false);
        this.addView(mGameLayout);
		this.getChildAt(0).setLayoutParams(lparam);
		
		// Get references
        mUpper = (TextViewUD) mGameLayout.findViewById(R.id.upper);
        mLower = (TextView) mGameLayout.findViewById(R.id.lower);
        
        // Set texsize in depence of display density
		int dpi = getResources().getDisplayMetrics().densityDpi;
		// Only TV and XHIGH densities override the size, to 24 sp. All other densities keep the
		// size from the layout.
		switch (dpi) {
		case DisplayMetrics.DENSITY_TV:
			mUpper.setTextSize(24);
			mLower.setTextSize(24);
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			mUpper.setTextSize(24);
			mLower.setTextSize(24);
			break;
		}
	}

	/* (non-Javadoc)
	 * @see MiniGame#playerTapped()
	 */
	@Override
	public void playerTapped() {
		// Stop Timer to suppress further tasks
		mTimer.cancel(); 
		// A cancelled Timer cannot be scheduled again, so startGame creates a fresh one.
		mTimer.purge();
		
		// Show the correct answers and highlight it with bigger letters
		showResult();

	}

	/* (non-Javadoc)
	 * @see MiniGame#startGame()
	 */
	@Override
	public void startGame() {
		mUpper.setTextColor(Color.WHITE);
		mLower.setTextColor(Color.WHITE);
		mUpper.setText("");
		mLower.setText("");
		
		// A new Timer is needed per game because playerTapped cancels the previous one.
		mTimer = new Timer();
        // After a 300 ms delay, the repeating display is scheduled from the handler's thread on
        // this same timer.
        mTimer.schedule(new TimerTask() { 
               @Override 
               public void run() { 
                       mHandler.post(new Runnable() { 
                               @Override 
                               public void run() { 
                                	
                                       // call method
                                       scheduleTaskDisplay();

                               }
                       });
               }
        }, 300); 

	}
	
	/**
	 * mTimer must not be cancelled here, or scheduleAtFixedRate throws IllegalStateException. The
	 * first task shows at once, then one every getTimeShowTask() ms.
	 */
	public void scheduleTaskDisplay() {
		mTimer.scheduleAtFixedRate(new TimerTask() { 
            @Override 
            public void run() { 
                    mHandler.post(new Runnable() { 
                            @Override 
                            public void run() { 
                             	// Show a new Task
                                 Random randomGenerator = new Random();
                                 
                                 // All tasks have been shown once, lets begin again...
                                 if (mTasksNew.isEmpty()) {
                                	 // Refills the round. If mTaskList is empty, nextInt(0) below
                                	 // throws IllegalArgumentException.
                                	 for (int i=0; i<mTaskList.size(); i++) {
                     					mTasksNew.add(i);
                     				}
                                 }
                                 Log.i("reactor", mTaskList.size() + " " + mTasksNew.size());
                                 // Randomize the new Task list
                                 Collections.shuffle(mTasksNew);
                                 
                                 // Pick a random task out of the new one's
                                 int rand = randomGenerator.nextInt(mTasksNew.size());
                                 // rand is a position in mTasksNew, not a task index. remove(int)
                                 // below drops that position.
                                 mCurrentTask = mTaskList.get(mTasksNew.get(rand));
                               
                                 // Remove this from the new list
                                 mTasksNew.remove(rand);
                                 
                                 mUpper.setText(mCurrentTask.getWord());
                                 mLower.setText(mCurrentTask.getWord());
                                 // Listeners are notified only after both views show the new word.
                                 fireEvent();

                            }
                    });
            }
            
		}, 0, getTimeShowTask());
	}

	/* (non-Javadoc)
	 * @see MiniGame#showResult()
	 */
	@Override
	public void showResult() {
		// Needs at least one task to have been displayed, otherwise mCurrentTask is null.
		String letters[] = mCurrentTask.getLetters();
		String repl = letters[mCurrentTask.getCorrectAnswer()];
	
		// Every "_" is replaced. For example, "b_ll" with "A" becomes "b<b><font
		// size="24">A</font></b>ll".
		String target = mCurrentTask.getWord().replace("_", "<b><font size=\"24\">" + repl + "</font></b>");

		mUpper.setText(Html.fromHtml(target));

		mLower.setText(Html.fromHtml(target));
		
	}
	
	/**
	 * Listeners are called in fireEvent while this lock is held.
	 */
	public synchronized void addEventListener(GameChangedEventListener listener)   {
		_listeners.add(listener);
	}
	
	public synchronized void removeEventListener(GameChangedEventListener listener)   {
		_listeners.remove(listener);
	}
	
	// call this method whenever you want to notify
	//the event listeners of the particular event
	private synchronized void fireEvent() {
	   GameChangedEvent event = new GameChangedEvent(this);
	   Iterator i = _listeners.iterator();
	   while(i.hasNext())  {
		   ((GameChangedEventListener) i.next()).handleGameChangedEvent(event);
	   }
	}

	/* (non-Javadoc)
	 * @see MiniGame#getRightAnswer()
	 */
	@Override
	public int getRightAnswer() {
		// Index into the shuffled array returned by getAnswers().
		return mCurrentTask.getCorrectAnswer();
	}
	
	public String[] getAnswers() {
		return mCurrentTask.getLetters();
	}
	
	/**
	 * Each line has the form word,choice1,choice2,choice3,correctIndex. correctIndex is 0-based
	 * and refers to the choices in file order.
	 */
	public void readData()
	{
		try {
			
			// Only these seven languages select a named asset. Russian reads "words", and any
			// other language reads English.
			String lang = Locale.getDefault().getLanguage();
			String filename = "en";
			if (lang.equals("en")) {
				filename = "en";
			}
			if (lang.equals("es")) {
				filename = "es";
			}
			if (lang.equals("de")) {
				filename = "de";
			}
			if (lang.equals("fr")) {
				filename = "fr";
			}
			if (lang.equals("it")) {
				filename = "it";
			}
			if (lang.equals("pt")) {
				filename = "pt";
			}
			if (lang.equals("ru")) {
				filename = "words";
			}
			
			BufferedReader input = new BufferedReader(new InputStreamReader(getContext().getAssets().open(filename)));
			
			String line;
			while ((line = input.readLine()) != null) {
				try {
					// Blank lines are skipped.
					if ( line.trim().length() > 0 ) {
			
						String token[] = line.trim().split(",");
						String[] letters = new String[3];
						// A line with fewer than five fields throws here. That line is skipped, and
						// reading goes on.
						System.arraycopy(token, 1, letters, 0, 3);
					
						for (int i=0; i<3; i++) {
							letters[i] = letters[i].toUpperCase();
						}					
						// Lowercase the word except in German, where nouns are capitalized
						if (!lang.equals("de")) {
							token[0] = token[0].toLowerCase();
						}
						int correctAnswer = Integer.parseInt(token[4]);
										
						ArrayList<String> letterslist = new ArrayList<String>();
						letterslist.add(letters[0]);
						letterslist.add(letters[1]);
						letterslist.add(letters[2]);
					
						String correctVal = letterslist.get(correctAnswer);
						Collections.shuffle(letterslist);
						// Now search for correct value!
						int corr = -1;
						for (int i=0; i<3; i++) {
							 if (letterslist.get(i).equals(correctVal)) {
								 corr = i;
							 }
							 letters[i] = letterslist.get(i);
						}
					
						mTaskList.add(new Task(token[0], letters, corr));
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}			
			input.close();
			
		}
		catch (Exception e) {
			// A failure to open or read the file ends reading, and the tasks parsed before it
			// remain in mTaskList.
			e.printStackTrace();
		}
		
	}
	

}
