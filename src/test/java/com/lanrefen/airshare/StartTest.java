/*
 * Drives the app's first screens under Robolectric: the launch activity, the swipeable guide with
 * its page dots, and the categories screen with its tiles, options menu and back-key exit. The
 * launch activity may start its successor and finish only some time after setup, so splashOpens
 * polls rather than reading the result at once. The first test relies on state kept between steps:
 * the guide's start button stores "isShowCategories" through SavePreferencesData, and a second
 * launch must then open the categories screen instead of the guide.
 */
package com.lanrefen.airshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanrefen.airshare.activity.DlnaActivity;
import com.lanrefen.airshare.activity.MainActivity;
import com.lanrefen.airshare.activity.whatnews.MyScrollLayout;
import com.lanrefen.airshare.activity.whatnews.WhatsNewActivity;
import com.lanrefen.airshare.tools.SavePreferencesData;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lanrefen.airshare.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Builds and sets up MainActivity, then checks every 100 ms, at most 100 times (about ten
	 * seconds), until it has both started an activity and begun finishing; only the first started
	 * intent is kept, because getNextStartedActivity takes it off the queue and later polls would
	 * return null.
	 */
	private Intent splashOpens() throws InterruptedException {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && (next == null || !splash.isFinishing()); i++) {
			Thread.sleep(100);
			if (next == null) {
				next = shadowOf(splash).getNextStartedActivity();
			}
		}
		// Fails if the ten seconds ran out before the activity finished; next is still null if it
		// finished without starting anything, and callers would then fail on getComponent.
		assertTrue(splash.isFinishing());
		return next;
	}

	/**
	 * Sends a down, one midway move and an up, 10 ms apart at y 100, so the view sees a horizontal
	 * drag; from 300 to 20 the move lands at 160.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void splashLeadsToGuideThenGuideToCategories() throws Exception {
		// Robolectric gives each test empty preferences, and with them the launch opens the guide.
		assertEquals(WhatsNewActivity.class.getName(), splashOpens().getComponent().getClassName());

		WhatsNewActivity guide = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
		MyScrollLayout pages = guide.findViewById(com.lanrefen.airshare.activity.R.id.ScrollLayout);
		ViewGroup dots = guide.findViewById(com.lanrefen.airshare.activity.R.id.llayout);
		assertTrue(dots.getChildAt(0).isSelected());
		// A leftward drag of 280 pixels turns to the second page: its dot is selected and the
		// layout has scrolled by exactly one width.
		swipe(pages, 300, 20);
		assertTrue(dots.getChildAt(1).isSelected());
		assertEquals(pages.getWidth(), pages.getScrollX());
		// Dragging back to the right returns to the first page and its dot.
		swipe(pages, 20, 300);
		assertTrue(dots.getChildAt(0).isSelected());

		// The start button stores isShowCategories as true and opens the categories screen; the
		// launch after it then skips the guide.
		guide.findViewById(com.lanrefen.airshare.activity.R.id.startBtn).performClick();
		assertTrue(new SavePreferencesData(RuntimeEnvironment.getApplication()).getBooleanData("isShowCategories"));
		assertEquals(DlnaActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertEquals(DlnaActivity.class.getName(), splashOpens().getComponent().getClassName());
	}

	@Test
	public void categoriesScreenShowsItsTilesMenuAndLeavesOnSecondBack() throws Exception {
		Lan.wifiAtThisMachine(null);
		// Util.info is reset so the wait below passes only once this screen's start has set it
		// again, not on a value left from before.
		com.lanrefen.airmboiutils.utils.Util.info = null;
		ActivityController<DlnaActivity> screen = Robolectric.buildActivity(DlnaActivity.class).setup();
		DlnaActivity categories = screen.get();
		Lan.waitFor(() -> com.lanrefen.airmboiutils.utils.Util.info != null);
		// Each of the eight tiles must show a label and react to clicks.
		int[] tiles = { R.id.music, R.id.video, R.id.image, R.id.text, R.id.folder, R.id.backup, R.id.download, R.id.help };
		for (int tile : tiles) {
			TextView view = categories.findViewById(tile);
			assertTrue(view.getText().length() > 0);
			assertTrue(view.hasOnClickListeners());
		}
		// The help tile opens the guide again.
		categories.findViewById(R.id.help).performClick();
		assertEquals(WhatsNewActivity.class.getName(), shadowOf(categories).getNextStartedActivity().getComponent().getClassName());

		// The first options-menu item opens an about dialog with the version text.
		shadowOf(categories).clickMenuItem(0);
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Version 1.0", shadowOf(about).getMessage().toString());

		// The first back press only shows the press-to-exit toast and keeps the screen open; the
		// second one finishes it.
		categories.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(categories.getString(R.string.press_exit), ShadowToast.getTextOfLatestToast());
		assertTrue(!categories.isFinishing());
		categories.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(categories.isFinishing());
		// Runs the rest of the lifecycle so the screen releases what its start set going.
		screen.pause().stop().destroy();
	}
}
