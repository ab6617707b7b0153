package com.lanrefen.airshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrefen.airmboiutils.base.DlnaItem;
import com.lanrefen.airshare.activity.DlnaActivity;
import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.custom.adapter.ImageGridAdapter;
import com.lanrefen.airshare.custom.dialog.DownloadProgressDialog;
import com.lanrefen.airshare.tools.Util;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	private File media;
	private RouterStandIn router;
	private DlnaActivity activity;

	@Before
	public void setUp() throws Exception {
		Lan.wifiAtThisMachine(null);
		media = Lan.folder("media");
		// %02d pads the number to two digits, so song01 to song65 sort in number order and
		// position n holds song n+1.
		for (int i = 1; i <= 65; i++) {
			Files.write(new File(media, String.format("song%02d.mp3", i)).toPath(), ("song " + i).getBytes());
		}
		Files.write(new File(media, "notes.txt").toPath(), "router notes".getBytes());
		Files.write(new File(media, "clip.mp4").toPath(), new byte[] { 1, 2, 3 });
		// Two pictures of 40x30 and 30x40 pixels give the grid two image items.
		Files.write(new File(media, "a.png").toPath(), Pictures.png(40, 30));
		Files.write(new File(media, "b.png").toPath(), Pictures.png(30, 40));
	}

	@After
	public void tearDown() {
		router.stop();
	}

	/**
	 * No FTP folder is given, since these tests only read media.
	 */
	private void start(String reply) throws Exception {
		router = Lan.router(media, null, reply);
		activity = Lan.openCategories();
	}

	private ListView list() {
		return activity.findViewById(R.id.contents_listview);
	}

	/**
	 * Dispatches down, move and up at x=50, 10 ms apart; going from y=300 to y=50 is an upward
	 * pull, which at the end of a list asks for more items.
	 */
	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/**
	 * The last child of the pull layout is used as its loading footer, whose visibility shows
	 * whether a load is running.
	 */
	private View footer(int pullView) {
		ViewGroup pull = activity.findViewById(pullView);
		return pull.getChildAt(pull.getChildCount() - 1);
	}

	/**
	 * Plain string concatenation, so folder must start and end with a slash.
	 */
	private File downloaded(String folder, String name) {
		return new File(Util.getSDCardPath() + folder + name);
	}

	@Test
	public void musicListPagesOnPullUpAndRowsOpenDownloadOrPlayByType() throws Exception {
		start("01&AA:BB:CC:00:00:09&127.0.0.1&1.0");
		activity.findViewById(R.id.music).performClick();
		ListView list = list();
		assertEquals(activity.getString(R.string.music), ((TextView) activity.findViewById(R.id.folder_name)).getText().toString());
		// The reply string ending in &1.0 makes the router list in pages: the first holds 60 of
		// the 65 songs.
		assertEquals(60, list.getAdapter().getCount());
		assertEquals("song01.mp3", ((DlnaItem) list.getAdapter().getItem(0)).getFileName());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.statusbar).getVisibility());

		// Selecting row 59 and running the looper puts the list at its last row, so the pull below
		// counts as a pull at the end.
		list.setSelection(59);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		drag(activity.findViewById(R.id.pull_refresh_view_list), 300, 50);
		// The pull loads the next page, the remaining 5 songs, giving 60 + 5 = 65 rows.
		Lan.waitFor(() -> list.getAdapter().getCount() == 65);
		assertEquals("song65.mp3", ((DlnaItem) list.getAdapter().getItem(64)).getFileName());

		// long-press a row: its Download menu shows and the row does not open; the item lands in
		// the download folder
		View row = list.getChildAt(1);
		// Targets the middle of the second visible row, and the name is read at
		// firstVisiblePosition + 1 so it belongs to that same row.
		int y = row.getTop() + row.getHeight() / 2;
		String name = ((DlnaItem) list.getItemAtPosition(list.getFirstVisiblePosition() + 1)).getFileName();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// Running the looper for the tap timeout plus the long-press timeout lets the long press
		// fire before ACTION_UP is sent.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// No activity was started, so the long press did not also open the row.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		File song = downloaded("/AirShare/download/", name);
		Lan.waitFor(song::exists);
		// The file may exist before it is fully written, so the test waits for its length to match
		// the router's copy before comparing bytes.
		Lan.waitFor(() -> song.length() == new File(media, name).length());
		assertArrayEquals(Files.readAllBytes(new File(media, name).toPath()), Files.readAllBytes(song.toPath()));

		// a tapped song opens the player at its URL
		list.performItemClick(null, 2, 2);
		Intent player = shadowOf(activity).getNextStartedActivity();
		// Position 2 is song03.mp3, and the player receives its URL on port 8200 under
		// /MediaItems/.
		assertEquals("http://127.0.0.1:8200/MediaItems/song03.mp3", player.getStringExtra("playURI"));

		// a pull with the router gone ends, and the footer goes
		router.stop();
		list.setSelection(64);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		drag(activity.findViewById(R.id.pull_refresh_view_list), 300, 50);
		// Right after the drag the footer is visible; the failed load then hides it.
		assertEquals(View.VISIBLE, footer(R.id.pull_refresh_view_list).getVisibility());
		Lan.waitFor(() -> footer(R.id.pull_refresh_view_list).getVisibility() == View.GONE);
		router = Lan.router(media, null);
	}

	@Test
	public void textOpensFromTheCacheAndVideoInAPlayerApp() throws Exception {
		start("01&AA:BB:CC:00:00:09&127.0.0.1&1.0");
		activity.findViewById(R.id.text).performClick();
		list().performItemClick(null, 0, 0);
		File cached = downloaded("/AirShare/cache/", "notes.txt");
		// A text item is first downloaded to the cache folder, so the viewer intent only appears
		// once that finishes.
		Lan.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("text/plain", viewer.getType());
		assertEquals(cached.getAbsolutePath(), viewer.getData().getPath());
		assertArrayEquals("router notes".getBytes(), Files.readAllBytes(cached.toPath()));
		// the percent dialog, shown a second time, follows the download again
		DownloadProgressDialog progress = new DownloadProgressDialog(activity, R.style.progress_dialog);
		// Show, dismiss and show again, so the broadcast below reaches the dialog in its second
		// showing.
		progress.show();
		progress.dismiss();
		progress.show();
		// The percentage arrives as a string extra on this broadcast action, and the dialog copies
		// it into its percentage view.
		activity.sendBroadcast(new Intent("com.lanrefen.media.sender.DOWN_PERCENTAGE_CHANGED").putExtra("percentage", "50%"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("50%", ((TextView) progress.findViewById(R.id.percentage)).getText().toString());
		progress.dismiss();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// showDataShare returns to the categories before the video category is opened.
		activity.showDataShare();
		activity.findViewById(R.id.video).performClick();
		list().performItemClick(null, 0, 0);
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals("video/mp4", video.getType());
		// A video is not downloaded: the intent carries the router URL with type video/mp4.
		assertEquals("http://127.0.0.1:8200/MediaItems/clip.mp4", video.getDataString());
	}

	@Test
	public void documentsOverTenMegabytesOrUnreachableAreNotOpened() throws Exception {
		// 10 * 1024 * 1024 + 1 = 10485761 bytes, one byte over the 10 MiB limit; big.pdf sorts
		// before notes.txt, so it is at position 0.
		Files.write(new File(media, "big.pdf").toPath(), new byte[10 * 1024 * 1024 + 1]);
		start("01&AA:BB:CC:00:00:09&127.0.0.1&1.0");
		activity.findViewById(R.id.text).performClick();
		list().performItemClick(null, 0, 0);
		Lan.waitFor(() -> activity.getString(R.string.open_message).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(downloaded("/AirShare/cache/", "big.pdf").exists());
		// the refused response is left open; the router still serves the next document
		list().performItemClick(null, 1, 1);
		Lan.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);

		router.stop();
		list().performItemClick(null, 1, 1);
		Lan.waitFor(() -> activity.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
		router = Lan.router(media, null);

		// a document gone from the router since the list was read is not opened
		new File(media, "notes.txt").delete();
		// Clearing the toasts stops the earlier connection_error toast from satisfying the wait
		// below.
		ShadowToast.reset();
		list().performItemClick(null, 1, 1);
		Lan.waitFor(() -> activity.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void photoGridTicksImagesAndDownloadsTheTickedOnes() throws Exception {
		start("01&AA:BB:CC:00:00:09&127.0.0.1&1.0");
		activity.findViewById(R.id.image).performClick();
		GridView grid = activity.findViewById(R.id.image_grid);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_pull_refresh_view).getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
		TextView edit = activity.findViewById(R.id.sync);
		assertEquals(activity.getString(R.string.edit), edit.getText().toString());

		// In the image category the sync button reads Edit and switches the grid to ticking mode.
		edit.performClick();
		grid.performItemClick(null, 1, 1);
		ImageGridAdapter adapter = activity.getImageGridAdapter();
		assertEquals(1, adapter.getDownlist().size());
		grid.performItemClick(null, 0, 0);
		// Tapping position 0 twice ticks a.png and then clears it, so only b.png from position 1
		// stays in the download list.
		grid.performItemClick(null, 0, 0);
		assertEquals("b.png", adapter.getDownlist().get(0).getFileName());
		// Pressing the button again downloads every ticked image, so b.png arrives and a.png does
		// not.
		edit.performClick();
		File b = downloaded("/AirShare/download/", "b.png");
		Lan.waitFor(() -> b.length() == new File(media, "b.png").length());
		assertArrayEquals(Files.readAllBytes(new File(media, "b.png").toPath()), Files.readAllBytes(b.toPath()));
		assertFalse(downloaded("/AirShare/download/", "a.png").exists());

		// a pull at the grid's end with the router gone ends, and the footer goes
		router.stop();
		drag(activity.findViewById(R.id.main_pull_refresh_view), 300, 50);
		assertEquals(View.VISIBLE, footer(R.id.main_pull_refresh_view).getVisibility());
		Lan.waitFor(() -> footer(R.id.main_pull_refresh_view).getVisibility() == View.GONE);
		router = Lan.router(media, null);

		// Back leaves selection mode first, then the grid
		edit.performClick();
		// The first Back only leaves ticking mode: isCanDown turns false, the label returns to
		// Edit and the grid stays visible.
		activity.toUp();
		assertFalse(activity.isCanDown());
		assertEquals(activity.getString(R.string.edit), edit.getText().toString());
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The second Back leaves the grid for the categories, where the music button can be found.
		activity.toUp();
		assertTrue(activity.findViewById(R.id.music) != null);
	}

	@Test
	public void thumbnailsLoadOnlyWhenScrollingStops() throws Exception {
		start("01&AA:BB:CC:00:00:09&127.0.0.1&1.0");
		activity.findViewById(R.id.image).performClick();
		GridView grid = activity.findViewById(R.id.image_grid);
		AbsListView.OnScrollListener scroll = shadowOf(grid).getOnScrollListener();
		ImageGridAdapter adapter = activity.getImageGridAdapter();
		// While flinging, getView gives the placeholder image_icon instead of loading the picture.
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		ImageView icon = adapter.getView(0, null, grid).findViewById(R.id.imageitem);
		assertEquals(R.drawable.image_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// Once scrolling is idle, a new getView loads the bitmap in the background, so the test
		// waits for a BitmapDrawable.
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ImageView picture = adapter.getView(0, null, grid).findViewById(R.id.imageitem);
		Lan.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void unpagedRouterListsWholeCategoryAndRefreshShowsNewFiles() throws Exception {
		// Without the trailing &1.0 in the reply the router is not paged: all 65 songs come at
		// once, with URLs on port 50000 under /web/music/.
		start("01&AA:BB:CC:00:00:09&127.0.0.1");
		activity.findViewById(R.id.music).performClick();
		ListView list = list();
		assertEquals(65, list.getAdapter().getCount());
		assertEquals("http://127.0.0.1:50000/web/music/song01.mp3", ((DlnaItem) list.getAdapter().getItem(0)).getResUrl());
		TextView refresh = activity.findViewById(R.id.sync);
		// For an unpaged router the sync button reads Refresh instead of Edit.
		assertEquals(activity.getString(R.string.refresh), refresh.getText().toString());

		Files.write(new File(media, "song66.mp3").toPath(), "song 66".getBytes());
		refresh.performClick();
		// A refresh reads the whole category again, so the song written above makes 66 rows.
		Lan.waitFor(() -> list.getAdapter().getCount() == 66);

		router.stop();
		refresh.performClick();
		// With the router stopped the refresh fails and shows refresh_failure.
		Lan.waitFor(() -> activity.getString(R.string.refresh_failure).equals(ShadowToast.getTextOfLatestToast()));
		router = Lan.router(media, null);
	}
}
