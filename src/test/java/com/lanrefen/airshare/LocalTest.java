package com.lanrefen.airshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanrefen.airshare.activity.DlnaActivity;
import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.activity.SelectFileActivity;
import com.lanrefen.airshare.activity.SelectUploadPathActivity;
import com.lanrefen.airshare.activity.UploadActivity;
import com.lanrefen.airshare.base.ServerFile;
import com.lanrefen.airshare.db.ServerFileDBUtil;
import com.lanrefen.airshare.tools.FTPUtil;
import com.lanrefen.airshare.tools.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

@RunWith(RobolectricTestRunner.class)
public class LocalTest {
	private File ftp;
	/**
	 * Only a path: setUp does not create it, so a test that writes into it first calls mkdirs().
	 */
	private File downloads;
	private RouterStandIn router;
	private DlnaActivity activity;

	@Before
	public void setUp() throws Exception {
		Lan.wifiAtThisMachine(null);
		ftp = Lan.folder("ftp");
		new File(ftp, "docs").mkdir();
		Files.write(new File(ftp, "docs/a.txt").toPath(), "old text".getBytes());
		downloads = new File(Util.getSDCardPath() + "/AirShare/download");
		// The media folder is empty because these tests only use the download view, the FTP folder
		// view and uploads.
		router = Lan.router(Lan.folder("media"), ftp, "01&AA:BB:CC:00:00:09&127.0.0.1&1.0");
	}

	@After
	public void tearDown() {
		router.stop();
	}

	/**
	 * Besides the categories screen, this waits for the FTPUtil singleton to hold an FTP client,
	 * so the clicks that follow run with a client present.
	 */
	private void open() throws Exception {
		activity = Lan.openCategories();
		Lan.waitFor(() -> FTPUtil.getInstance().getFtpClient() != null);
	}

	private ListView list() {
		return activity.findViewById(R.id.contents_listview);
	}

	@Test
	public void downloadsOpenShareAndDelete() throws Exception {
		downloads.mkdirs();
		Files.write(new File(downloads, "note.txt").toPath(), "note".getBytes());
		Files.write(new File(downloads, "keep.txt").toPath(), "keep".getBytes());
		open();
		activity.findViewById(R.id.download).performClick();
		// keep.txt is at position 0, so the list is in name order and note.txt is at position 1,
		// which the later taps use.
		assertEquals("keep.txt", ((File) list().getAdapter().getItem(0)).getName());
		list().performItemClick(null, 1, 1);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals("text/plain", viewer.getType());
		assertTrue(viewer.getData().getPath().endsWith("/AirShare/download/note.txt"));

		// The long press opens an AlertDialog whose item 0 shares the file and whose item 1
		// deletes it, as the assertions after each click show.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 1, 1);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		// The chooser wraps an ACTION_SEND intent that carries the one file as a list of streams.
		assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 1, 1);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertFalse(new File(downloads, "note.txt").exists());
		// After the delete the adapter holds only keep.txt, so the list is reloaded from the
		// folder.
		assertEquals(1, list().getAdapter().getCount());
	}

	@Test
	public void syncUploadsOnlyEditedDownloads() throws Exception {
		ServerFileDBUtil db = new ServerFileDBUtil(RuntimeEnvironment.getApplication());
		// The record's local path does not exist, and the assertion below shows that opening the
		// app drops such records.
		db.save(new ServerFile("/gone/file.txt", "/", "1"));
		open();
		assertTrue(db.queryByLocalPath("/gone/file.txt").isEmpty());

		activity.findViewById(R.id.folder).performClick();
		// The FTP root holds only docs, so position 0 enters it and position 0 inside it is a.txt.
		list().performItemClick(null, 0, 0);
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.operate_list)).performItemClick(null, 6, 6);
		// Entry 6 of the operate list queues a download, which lands in the download folder once
		// the queue drains.
		Lan.waitFor(() -> FTPUtil.getInstance().getmQueue().isEmpty());
		File local = new File(downloads, "a.txt");
		assertArrayEquals("old text".getBytes(), Files.readAllBytes(local.toPath()));

		// showDataShare returns to the categories, from which the download view is opened.
		activity.showDataShare();
		activity.findViewById(R.id.download).performClick();
		activity.findViewById(R.id.sync).performClick();
		// The file has not changed since it was downloaded, so sync queues nothing.
		assertTrue(FTPUtil.getInstance().getmQueue().isEmpty());

		Files.write(local.toPath(), "new text".getBytes());
		// Pushing the modified time one minute ahead makes the file newer than its download, so
		// sync treats it as edited.
		local.setLastModified(System.currentTimeMillis() + 60000);
		activity.findViewById(R.id.sync).performClick();
		assertEquals(1, FTPUtil.getInstance().getmQueue().size());
		Lan.waitFor(() -> FTPUtil.getInstance().getmQueue().isEmpty());
		assertArrayEquals("new text".getBytes(), Files.readAllBytes(new File(ftp, "docs/a.txt").toPath()));
		activity.findViewById(R.id.sync).performClick();
		// A second sync after the upload queues nothing, so the upload records the new state of
		// the file.
		assertTrue(FTPUtil.getInstance().getmQueue().isEmpty());
	}

	/**
	 * Finds the row by file name and calls the click listener with a row view built by the adapter
	 * instead of null; throws AssertionError when no row has that name.
	 */
	private static void tap(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
				list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void namesSortWholeWithAnAmpersandOrAnEmptyName() {
		String[] names = { "b&c", "", "中&文", "a" };
		// The sort is done in place: the empty name comes first, and names containing '&' stay
		// whole.
		com.lanrefen.airmboiutils.utils.Util.sequence(names);
		assertArrayEquals(new String[] { "", "a", "b&c", "中&文" }, names);
	}

	@Test
	public void thePickerOpensEmptyWhenStorageCannotBeListed() throws Exception {
		File sd = new File(Util.getSDCardPath());
		// Reverse path order deletes children before their folders, so the whole SD card tree
		// goes, including the card folder itself.
		Files.walk(sd.toPath()).sorted(Comparator.reverseOrder()).forEach(entry -> entry.toFile().delete());
		SelectFileActivity select = Robolectric.buildActivity(SelectFileActivity.class).setup().get();
		assertEquals(0, ((ListView) select.findViewById(R.id.file_list)).getAdapter().getCount());
	}

	@Test
	public void selectedFilesUploadToTheChosenFolder() throws Exception {
		File sd = new File(Util.getSDCardPath());
		new File(sd, "music").mkdirs();
		Files.write(new File(sd, "music/up.txt").toPath(), "upload me".getBytes());
		open();
		activity.findViewById(R.id.backup).performClick();
		activity.findViewById(R.id.select_file).performClick();
		SelectFileActivity select = Robolectric.buildActivity(SelectFileActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView files = select.findViewById(R.id.file_list);
		tap(files, "music");
		// The second tap on up.txt clears its tick again, so Continue below has nothing selected
		// and leaves the picker open.
		tap(files, "up.txt");
		tap(files, "up.txt");
		select.findViewById(R.id.continue_next).performClick();
		assertFalse(select.isFinishing());
		tap(files, "up.txt");
		select.findViewById(R.id.continue_next).performClick();
		assertTrue(select.isFinishing());

		UploadActivity upload = Robolectric.buildActivity(UploadActivity.class,
				shadowOf(select).getNextStartedActivity()).setup().get();
		assertEquals(2, ((ListView) upload.findViewById(R.id.uploadfile_listview)).getAdapter().getCount());
		upload.findViewById(R.id.upload).performClick();
		// With no upload path chosen yet, Upload shows path_error and queues nothing.
		assertEquals(upload.getString(R.string.path_error), ShadowToast.getTextOfLatestToast());
		assertTrue(FTPUtil.getInstance().getmQueue().isEmpty());

		upload.findViewById(R.id.change_uploadpath).performClick();
		Intent choose = shadowOf(upload).getNextStartedActivityForResult().intent;
		SelectUploadPathActivity path = Robolectric.buildActivity(SelectUploadPathActivity.class, choose).setup().get();
		ListView folders = path.findViewById(R.id.file_list);
		// The FTP root lists only docs, so the folder picker has one entry.
		assertEquals(1, folders.getAdapter().getCount());
		folders.performItemClick(null, 0, 0);
		path.findViewById(R.id.continue_next).performClick();
		// The result code is RESULT_CANCELED, yet the field shows /docs, so the upload screen
		// reads the returned intent whatever the code.
		shadowOf(upload).receiveResult(choose, Activity.RESULT_CANCELED, shadowOf(path).getResultIntent());
		EditText field = upload.findViewById(R.id.upload_path);
		assertEquals("/docs", field.getText().toString());
		// confirming at the root, reached by going up, keeps the typed folder
		upload.findViewById(R.id.change_uploadpath).performClick();
		choose = shadowOf(upload).getNextStartedActivityForResult().intent;
		path = Robolectric.buildActivity(SelectUploadPathActivity.class, choose).setup().get();
		((ListView) path.findViewById(R.id.file_list)).performItemClick(null, 0, 0);
		path.findViewById(R.id.uploadfile_header).performClick();
		path.findViewById(R.id.continue_next).performClick();
		shadowOf(upload).receiveResult(choose, Activity.RESULT_CANCELED, shadowOf(path).getResultIntent());
		assertEquals("/docs", field.getText().toString());

		upload.findViewById(R.id.upload).performClick();
		// The upload drains the queue, the file appears in docs on the FTP side, and then the
		// upload screen finishes.
		Lan.waitFor(() -> FTPUtil.getInstance().getmQueue().isEmpty());
		assertArrayEquals("upload me".getBytes(), Files.readAllBytes(new File(ftp, "docs/up.txt").toPath()));
		Lan.waitFor(upload::isFinishing);
	}
}
