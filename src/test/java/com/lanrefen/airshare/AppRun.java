/*
 * Everything it finds is printed as lines prefixed "APP | " rather than checked with asserts. Each
 * screen is built from the Intent that the previous one started: the splash's Intent opens the
 * guide, and the guide's start button gives the Intent for the categories screen. Once discovery
 * and the FTP login have settled, list clicks each category tile in turn and prints the shown
 * view's count, its title bar text and at most five rows.
 */
package com.lanrefen.airshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrefen.airmboiutils.utils.Util;
import com.lanrefen.airshare.activity.DlnaActivity;
import com.lanrefen.airshare.activity.MainActivity;
import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.activity.whatnews.WhatsNewActivity;
import com.lanrefen.airshare.tools.FTPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app started in its host, Robolectric, as a user would: the splash, the guide on a fresh
 * install, the categories screen and its lists against the router stand-in that the README starts.
 * Not part of the test suite; run it by name (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	private static void say(String line) {
		System.out.println("APP | " + line);
	}

	/**
	 * The TextView check comes first, so a Button's label counts as text. A hidden or empty
	 * TextView adds nothing, and a hidden group skips all of its children.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			return view.getVisibility() == View.VISIBLE && text.length() > 0 ? "[" + text + "] " : "";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	private static Intent splash() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		say("MainActivity shows the splash: " + texts(main.getWindow().getDecorView()));
		Intent next = null;
		// Polls every 100 ms with no upper limit until MainActivity starts another activity.
		while (next == null) {
			Thread.sleep(100);
			next = shadowOf(main).getNextStartedActivity();
		}
		say("after 3 s it opens " + next.getComponent().getShortClassName());
		return next;
	}

	private static void list(DlnaActivity activity, int tile) {
		activity.findViewById(tile).performClick();
		ListView list = activity.findViewById(R.id.contents_listview);
		GridView grid = activity.findViewById(R.id.image_grid);
		// Whichever of the grid and the list is on screen after the tile click is the one counted
		// and printed.
		AdapterView<?> shown = grid.isShown() ? grid : list;
		say("  " + ((TextView) activity.findViewById(R.id.folder_name)).getText() + ": " + shown.getCount() + " entries, "
				+ texts(activity.findViewById(R.id.titlebar)));
		for (int i = 0; i < Math.min(shown.getCount(), 5); i++) {
			say("    " + describe(shown.getItemAtPosition(i)));
		}
		activity.showDataShare();
	}

	private static String describe(Object item) {
		// Media server entries and FTP entries show their file name, and any other item shows its
		// toString.
		if (item instanceof com.lanrefen.airmboiutils.base.DlnaItem) {
			return ((com.lanrefen.airmboiutils.base.DlnaItem) item).getFileName();
		} else if (item instanceof it.sauronsoftware.ftp4j.FTPFile) {
			return ((it.sauronsoftware.ftp4j.FTPFile) item).getName();
		}
		return String.valueOf(item);
	}

	@Test
	public void run() throws Exception {
		Lan.wifiAtThisMachine(null);
		Intent guideIntent = splash();
		Activity guide = Robolectric.buildActivity(WhatsNewActivity.class, guideIntent).setup().get();
		say("the guide shows " + ((ViewGroup) guide.findViewById(R.id.ScrollLayout)).getChildCount()
				+ " pages and " + texts(guide.findViewById(R.id.ScrollLayout)));
		guide.findViewById(R.id.startBtn).performClick();
		Intent categoriesIntent = shadowOf(guide).getNextStartedActivity();
		say("pressing it opens " + categoriesIntent.getComponent().getShortClassName());

		DlnaActivity categories = Robolectric.buildActivity(DlnaActivity.class, categoriesIntent).setup().get();
		say("the categories screen searches for the router behind its waiting dialog");
		// Blocks until the categories screen's own search has stored a result in the helper
		// library's Util.info.
		Lan.waitFor(() -> Util.info != null);
		say("server: mode " + Util.info.getMode() + ", MAC " + Util.info.getMac() + ", IP " + Util.info.getIp()
				+ ", version " + Util.info.getVersion());
		// the login runs in the background after discovery
		Thread.sleep(1000);
		// Runs the tasks that were posted to the main looper in the meantime, so the login's
		// results are visible before the check on the next line.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		say("FTP logged in: " + (FTPUtil.getInstance().getFtpClient() != null));
		say("tiles: " + texts(categories.getWindow().getDecorView()));
		list(categories, R.id.music);
		list(categories, R.id.video);
		list(categories, R.id.image);
		list(categories, R.id.text);
		// The folder tile is only listed when an FTP client exists.
		if (FTPUtil.getInstance().getFtpClient() != null) {
			list(categories, R.id.folder);
		}
		list(categories, R.id.download);
		say("started again, the splash goes straight on:");
		splash();
	}
}
