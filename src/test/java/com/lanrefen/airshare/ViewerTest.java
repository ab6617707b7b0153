/*
 * Checks the image viewer end to end against a RouterStandIn on loopback: photos written to a
 * media folder are listed by the router, opened from the categories screen and shown in
 * ImageShowActivity's gallery. Each test writes PNG files whose width encodes their number (p01 is
 * 21 pixels wide, p02 is 22), so a shown bitmap's width tells which file reached the screen. The
 * router binds fixed ports, so tearDown stops it after every test that started one. One test uses
 * a bare socket instead, to break a download off mid-body and check what BitmapCache leaves
 * behind.
 */
package com.lanrefen.airshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrefen.airshare.activity.DlnaActivity;
import com.lanrefen.airshare.activity.ImageShowActivity;
import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.custom.MyGallery;
import com.lanrefen.airshare.tools.BitmapCache;
import com.lanrefen.airshare.tools.Util;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import router.RouterStandIn;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	private File media;
	/**
	 * Set only by tests that start a router; tearDown stops it when set.
	 */
	private RouterStandIn router;
	private DlnaActivity activity;

	@Before
	public void setUp() throws Exception {
		Lan.wifiAtThisMachine(null);
		media = Lan.folder("media");
	}

	@After
	public void tearDown() {
		if (router != null) {
			router.stop();
		}
	}

	/**
	 * Writes p01.png up to pNN.png, each 20 + i pixels wide and 10 high; count 3 gives widths 21,
	 * 22 and 23, and %02d keeps the names in numeric order when sorted, so p10 follows p09.
	 */
	private void photos(int count) throws Exception {
		for (int i = 1; i <= count; i++) {
			Files.write(new File(media, String.format("p%02d.png", i)).toPath(), Pictures.png(20 + i, 10));
		}
	}

	/**
	 * Takes the intent the categories screen started last, checks that it targets
	 * ImageShowActivity, and builds the viewer from that same intent so it receives whatever
	 * extras were put in it.
	 */
	private ImageShowActivity viewer() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageShowActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
	}

	/**
	 * Waits until the gallery has a selected view, the waiting indicator is gone and the view
	 * holds a decoded bitmap rather than some other drawable, then returns that view.
	 */
	private static ImageView shown(ImageShowActivity viewer) throws InterruptedException {
		MyGallery gallery = viewer.findViewById(R.id.gallery);
		View waiting = viewer.findViewById(R.id.waiting);
		Lan.waitFor(() -> gallery.getSelectedView() != null && waiting.getVisibility() == View.GONE
				&& ((ImageView) gallery.getSelectedView()).getDrawable() instanceof BitmapDrawable);
		return (ImageView) gallery.getSelectedView();
	}

	/**
	 * Width of the bitmap on screen, which through the numbering in photos names the file it came
	 * from.
	 */
	private static int shownWidth(ImageShowActivity viewer) throws InterruptedException {
		return ((BitmapDrawable) shown(viewer).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void photoGridOpensTheGalleryAtTheTappedImageSwipesCachesAndPinches() throws Exception {
		photos(3);
		router = Lan.router(media, null, "01&AA:BB:CC:00:00:09&127.0.0.1&1.0");
		activity = Lan.openCategories();
		activity.findViewById(R.id.image).performClick();
		GridView grid = activity.findViewById(R.id.image_grid);
		// Taps position 1, which is p02.png, 22 pixels wide.
		grid.performItemClick(null, 1, 1);
		ImageShowActivity viewer = viewer();
		MyGallery gallery = viewer.findViewById(R.id.gallery);
		assertEquals(1, gallery.getSelectedItemPosition());
		assertEquals(22, shownWidth(viewer));
		// The viewer also stores the fetched file under AirShare/cache on the SD card path, byte
		// for byte the same as the source.
		File cached = new File(Util.getSDCardPath() + "/AirShare/cache/p02.png");
		assertArrayEquals(Files.readAllBytes(new File(media, "p02.png").toPath()), Files.readAllBytes(cached.toPath()));

		// a swipe ends in Gallery's selection callback; Robolectric's clock stands still while the
		// fling animation runs, so the callback is made as the finished fling makes it
		ImageView next = (ImageView) gallery.getAdapter().getView(2, null, gallery);
		gallery.getOnItemSelectedListener().onItemSelected(gallery, next, 2, 2);
		View waiting = viewer.findViewById(R.id.waiting);
		// Selecting position 2 loads p03.png, 23 pixels wide, into the view handed to the
		// listener.
		Lan.waitFor(() -> waiting.getVisibility() == View.GONE && next.getDrawable() instanceof BitmapDrawable);
		assertEquals(23, ((BitmapDrawable) next.getDrawable()).getBitmap().getWidth());

		ImageView image = shown(viewer);
		long t = SystemClock.uptimeMillis();
		// The second finger gets id 1 so the two pointers are told apart.
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		fingers[1].id = 1;
		// A second finger goes down with the fingers 100 pixels apart, then they move to 200
		// apart; the gallery scales the photo by the ratio, 200 / 100 = 2.
		gallery.onTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, 100, 200));
		gallery.onTouchEvent(pinch(t + 10, MotionEvent.ACTION_MOVE, fingers, 50, 250));
		assertEquals(2f, image.getScaleX(), 0.01f);
	}

	/**
	 * Builds a two-pointer event at the given x positions, both at y 0, with precision 1 and no
	 * meta state, buttons, device, edge flags, source or flags.
	 */
	private static MotionEvent pinch(long time, int action, MotionEvent.PointerProperties[] fingers, float left, float right) {
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = left;
		at[1].x = right;
		return MotionEvent.obtain(time, time, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void theLastImageOfAFullPageAppendsTheNextPage() throws Exception {
		// With 60 links a page, 61 photos fill the router's first page and leave p61 alone on the
		// second.
		photos(61);
		router = Lan.router(media, null, "01&AA:BB:CC:00:00:09&127.0.0.1&1.0");
		activity = Lan.openCategories();
		activity.findViewById(R.id.image).performClick();
		((GridView) activity.findViewById(R.id.image_grid)).performItemClick(null, 59, 59);
		// Position 59 is p60.png, the last on the full first page; opening it makes the viewer
		// fetch the next page and append p61, so the count reaches 61.
		ImageShowActivity viewer = viewer();
		MyGallery gallery = viewer.findViewById(R.id.gallery);
		Lan.waitFor(() -> gallery.getAdapter().getCount() == 61);
		// Photos are listed by their Thumbnails link on port 8200.
		assertEquals("http://127.0.0.1:8200/Thumbnails/p61.png", gallery.getAdapter().getItem(60));
		// p60 is 80 pixels wide, so this proves the tapped photo is on screen after the append.
		assertEquals(80, shownWidth(viewer));
		// the page is appended on the main thread, which lays the gallery out anew: the photo on
		// screen stays
		assertFalse(gallery.isLayoutRequested());
		ImageView photo = (ImageView) gallery.getSelectedView();
		assertTrue(photo.isAttachedToWindow());
		assertEquals(80, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void anImageDownloadBrokenOffLeavesNoCacheFile() throws Exception {
		// A one-connection loopback server on a free port answers with a chunked 200 whose first
		// 10-byte chunk arrives but whose closing zero-length chunk never does, then closes the
		// socket, so the body ends early.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket client = server.accept()) {
					client.getInputStream().read(new byte[1024]);
					client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n".getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}).start();
			String url = "http://127.0.0.1:" + server.getLocalPort() + "/Thumbnails/cut.png";
			// Creates the cache folder first, so the failure below comes from the cut body and not
			// from a missing directory.
			BitmapCache.getInstance().getDownFile(url, false, false).getParentFile().mkdirs();
			// downCache must throw, and the file it was writing must be gone afterwards.
			assertThrows(IOException.class, () -> BitmapCache.getInstance().downCache(url, false, false));
			assertFalse(BitmapCache.getInstance().getDownFile(url, false, false).exists());
		}
	}

	@Test
	public void unpagedImageListAndDownloadsOpenInTheGallery() throws Exception {
		// This reply has no fourth field, unlike the paged tests, and the photos then appear in a
		// ListView rather than the grid.
		photos(2);
		router = Lan.router(media, null, "01&AA:BB:CC:00:00:09&127.0.0.1");
		activity = Lan.openCategories();
		activity.findViewById(R.id.image).performClick();
		((ListView) activity.findViewById(R.id.contents_listview)).performItemClick(null, 1, 1);
		// Row 1 is p02.png, 22 pixels wide.
		assertEquals(22, shownWidth(viewer()));

		// A file put in AirShare/download opens from the download tile as a gallery holding only
		// that image.
		File download = new File(Util.getSDCardPath() + "/AirShare/download/local.png");
		Files.write(download.toPath(), Pictures.png(33, 10));
		activity.showDataShare();
		activity.findViewById(R.id.download).performClick();
		((ListView) activity.findViewById(R.id.contents_listview)).performItemClick(null, 0, 0);
		ImageShowActivity viewer = viewer();
		assertEquals(33, shownWidth(viewer));
		assertTrue(((MyGallery) viewer.findViewById(R.id.gallery)).getAdapter().getCount() == 1);
	}
}
