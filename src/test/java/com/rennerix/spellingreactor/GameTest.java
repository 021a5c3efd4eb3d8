/*
 * Robolectric tests drive the two-player spelling game screen through its six answer buttons.
 * setUp builds the game activity and collects the buttons. The helpers poll the middle layout for
 * the current SpellingMiniGame and wait for a round whose word has a gap. They then pick a right
 * or wrong button by matching button tags against getRightAnswer. The tests cover the countdown,
 * first-tap scoring, the timed word change, and the end of a game.
 */
package com.rennerix.spellingreactor;

import static com.am.adlib.data.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.am.adlib.data.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private ReactionMainActivity activity;
	/**
	 * Indexes 0 to 2 are the upper player's buttons and 3 to 5 the lower player's; the button
	 * helper relies on this split.
	 */
	private Button[] buttons = new Button[6];

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAdLib();
		activity = Robolectric.buildActivity(ReactionMainActivity.class).setup().get();
		int[] ids = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6};
		for (int i = 0; i < 6; i++) {
			buttons[i] = activity.findViewById(ids[i]);
		}
	}

	private SpellingMiniGame game() {
		// Before play, the middle layout's first child is the countdown view, and null is returned
		// for it, so waits can keep polling without a cast failure.
		View shown = ((LinearLayout) activity.findViewById(R.id.middlelayout)).getChildAt(0);
		return shown instanceof SpellingMiniGame ? (SpellingMiniGame) shown : null;
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Waits until a word with a gap shows and the buttons take taps. */
	private SpellingMiniGame nextRound() throws InterruptedException {
		// A round counts as ready only when all three hold: the game view shows, its lower word
		// has a gap, and the first button has a click listener, so taps made after this are
		// handled.
		waitFor(() -> game() != null && text(game(), R.id.lower).contains("_") && buttons[0].hasOnClickListeners());
		return game();
	}

	/** The right or a wrong button of the upper (first 0) or lower (first 3) player. */
	private Button button(int first, boolean right) {
		// Tags are compared as strings, so a right answer index of 1 matches the button tagged
		// "1".
		String rightTag = "" + game().getRightAnswer();
		for (int i = first; i < first + 3; i++) {
			// With right false, this returns the first of the player's three buttons whose tag
			// differs from the right index.
			if (buttons[i].getTag().equals(rightTag) == right) {
				return buttons[i];
			}
		}
		// Fails the test when none of the player's three buttons fits the request.
		throw new AssertionError();
	}

	private int background(View view) {
		// Yields the drawable resource the background was inflated from, so it can be compared
		// with R.drawable ids.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void gameCountsDownThenShowsAWordAndTheLettersToBothPlayers() throws Exception {
		String question = activity.getString(R.string.quest_spellinggame1);
		assertEquals(question, text(activity.getWindow().getDecorView(), R.id.uppertext));
		assertEquals(question, text(activity.getWindow().getDecorView(), R.id.lowertext));
		View countdown = ((LinearLayout) activity.findViewById(R.id.middlelayout)).getChildAt(0);
		for (String count : new String[] {"3", "2", "1"}) {
			waitFor(() -> text(countdown, R.id.upper).equals(count) && text(countdown, R.id.lower).equals(count));
		}

		SpellingMiniGame game = nextRound();
		assertEquals(text(game, R.id.lower), text(game, R.id.upper));
		String[] letters = game.getAnswers();
		// The upper player's buttons carry the letters in reverse order (2, 1, 0) and the lower
		// player's in order (0, 1, 2).
		String[] shown = {letters[2], letters[1], letters[0], letters[0], letters[1], letters[2]};
		for (int i = 0; i < 6; i++) {
			assertEquals(shown[i], buttons[i].getText().toString());
		}
	}

	@Test
	public void theFirstTapOfARoundScoresThenTheNextWordComes() throws Exception {
		SpellingMiniGame game = nextRound();
		String right = game.getAnswers()[game.getRightAnswer()];
		Button lowerRight = button(3, true);
		lowerRight.performClick();
		// The upper player also taps the right letter, but after the lower one, so its score
		// staying 0 shows that only the first tap of a round counts.
		button(0, true).performClick();
		assertEquals("1", text(activity.getWindow().getDecorView(), R.id.lowerscore));
		assertEquals("0", text(activity.getWindow().getDecorView(), R.id.upperscore));
		assertEquals(R.drawable.right_button, background(lowerRight));
		// Once a round is scored, the gap is filled with the right letter.
		assertFalse(text(game, R.id.lower).contains("_"));
		assertTrue(text(game, R.id.lower).contains(right));

		nextRound();
		// Starting the next round puts the tapped button back on the plain background.
		assertEquals(R.drawable.button, background(lowerRight));
		Button upperWrong = button(0, false);
		upperWrong.performClick();
		// A wrong tap takes one point, so 0 becomes -1.
		assertEquals("-1", text(activity.getWindow().getDecorView(), R.id.upperscore));
		assertEquals(R.drawable.wrong_button, background(upperWrong));
	}

	@Test
	public void withNoTapANewWordComesEverySixSeconds() throws Exception {
		String first = text(nextRound(), R.id.lower);
		long shown = System.currentTimeMillis();
		waitFor(7000, () -> !text(game(), R.id.lower).equals(first));
		// Allowing up to 7000 ms but requiring over 5500 ms checks that the word does not change
		// well before six seconds.
		assertTrue(System.currentTimeMillis() - shown > 5500);
	}

	@Test
	public void thirtyRoundsEndTheGameUnlessTied() throws Exception {
		// 15 to 15 after thirty rounds: the game plays on
		for (int round = 0; round < 30; round++) {
			nextRound();
			button(round % 2 == 0 ? 0 : 3, true).performClick();
		}
		// Thirty more lower wins make it 45 to 15 for the lower player.
		for (int round = 0; round < 30; round++) {
			nextRound();
			button(3, true).performClick();
		}

		// The arrow views exist only once the result shows; the down arrow marks the lower player
		// as the winner.
		waitFor(() -> activity.findViewById(R.id.arrow_down) != null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.arrow_down).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.arrow_up).getVisibility());
		assertEquals(activity.getString(R.string.winner), text(activity.getWindow().getDecorView(), R.id.lowertext));
		assertEquals(View.GONE, buttons[3].getVisibility());
		// The winner text is later replaced by the again and revenge prompts.
		waitFor(() -> text(activity.getWindow().getDecorView(), R.id.lowertext).equals(activity.getString(R.string.again))
				&& text(activity.getWindow().getDecorView(), R.id.uppertext).equals(activity.getString(R.string.revenge)));

		long now = SystemClock.uptimeMillis();
		// A touch on the upper half after the game starts the start screen again.
		activity.findViewById(R.id.upperlayout).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Intent relaunch = shadowOf(activity).getNextStartedActivity();
		assertEquals(startActivity.class.getName(), relaunch.getComponent().getClassName());
	}
}
