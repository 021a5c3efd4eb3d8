/*
 * Robolectric tests check where each screen leads: the start screen's buttons and Back key, Back
 * in the game, and the store buttons of the more-games screen. nextStarted reads the intent each
 * activity recorded as started. One test checks the start screen's layout: a banner pinned to the
 * bottom and a spacer at the end of the main layout. Another makes intents fail to resolve so the
 * store error toast shows.
 */
package com.rennerix.spellingreactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.am.adlib.banner.AdWebView;
import com.am.adlib.data.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAdLib();
	}

	private static String nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void startScreenShowsItsLayoutABottomBannerAndASpacer() {
		startActivity activity = Robolectric.buildActivity(startActivity.class).setup().get();
		// The content view's first child is the root layout of the start screen.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		LinearLayout main = activity.findViewById(R.id.startmainlayout);
		assertSame(root, main.getParent());

		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// The banner is the root's last child, added after the main layout.
		AdWebView banner = (AdWebView) root.getChildAt(root.getChildCount() - 1);
		int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);

		View spacer = main.getChildAt(main.getChildCount() - 1);
		assertEquals(width, spacer.getLayoutParams().width);
		// The spacer keeps the 320 by 50 shape: on a 480-pixel-wide screen its height is 480 * 50
		// / 320 = 75.
		assertEquals(width * 50 / 320, spacer.getLayoutParams().height);
	}

	@Test
	public void playOpensTheGame() {
		startActivity activity = Robolectric.buildActivity(startActivity.class).setup().get();
		activity.findViewById(R.id.startTwo).performClick();
		assertEquals(ReactionMainActivity.class.getName(), nextStarted(activity));
	}

	@Test
	public void moreGamesOpensCrossPromo() {
		startActivity activity = Robolectric.buildActivity(startActivity.class).setup().get();
		activity.findViewById(R.id.cross).performClick();
		assertEquals(CrossPromoActivity.class.getName(), nextStarted(activity));
	}

	@Test
	public void backOnTheStartScreenOpensHome() {
		startActivity activity = Robolectric.buildActivity(startActivity.class).setup().get();
		activity.onBackPressed();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// Back opens the home screen while the start screen is left unfinished.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backInTheGameOpensTheStartScreen() {
		ReactionMainActivity activity = Robolectric.buildActivity(ReactionMainActivity.class).setup().get();
		activity.onBackPressed();
		assertEquals(startActivity.class.getName(), nextStarted(activity));
	}

	@Test
	public void moreGamesButtonsOpenTheirStorePages() {
		CrossPromoActivity activity = Robolectric.buildActivity(CrossPromoActivity.class).setup().get();
		int[] buttons = {R.id.guess, R.id.fourpics, R.id.connect};
		String[] apps = {"com.rennerix.game", "com.rennerix.fourpicsoneredundant", "com.rennerix.connectall"};
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			Intent store = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			// Each store intent names its app in the id query parameter.
			assertEquals(apps[i], store.getData().getQueryParameter("id"));
		}
	}

	@Test
	public void moreGamesShowsAnErrorWhereNoAppTakesTheStorePage() {
		CrossPromoActivity activity = Robolectric.buildActivity(CrossPromoActivity.class).setup().get();
		// With activity checks on, starting an intent that no activity resolves throws, which
		// drives the screen into its error toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.guess).performClick();
		assertEquals(activity.getString(R.string.market_error), ShadowToast.getTextOfLatestToast());
	}
}
