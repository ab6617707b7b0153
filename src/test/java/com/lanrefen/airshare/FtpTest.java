/*
 * Each test starts from an FTP folder holding docs/a.txt and b.txt, served with a reply pointing
 * at 127.0.0.1. The categories screen is opened and the FTP login awaited, then the folder tile is
 * clicked so that list shows the root. operate long-presses a row and clicks an entry of the
 * seven-entry operations dialog. As used here, the entries are 0 delete, 1 rename, 2 new folder, 3
 * cut, 4 paste here, 5 properties, and 6 either paste into the folder row or download a file row.
 * answer types into the prompt and confirms it, then runs the main looper so the refreshed listing
 * is in place.
 */
package com.lanrefen.airshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrefen.airshare.activity.DlnaActivity;
import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.custom.dialog.SelectFileDialog;
import com.lanrefen.airshare.custom.dialog.UpAndDownLoadDialog;
import com.lanrefen.airshare.db.ServerFileDBUtil;
import com.lanrefen.airshare.tools.FTPUtil;
import com.lanrefen.airshare.tools.Util;

import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import router.RouterStandIn;

@RunWith(RobolectricTestRunner.class)
public class FtpTest {
	private File ftp;
	private RouterStandIn router;
	private DlnaActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Lan.wifiAtThisMachine(null);
		ftp = Lan.folder("ftp");
		new File(ftp, "docs").mkdir();
		Files.write(new File(ftp, "docs/a.txt").toPath(), "in docs".getBytes());
		Files.write(new File(ftp, "b.txt").toPath(), "file b".getBytes());
		router = Lan.router(Lan.folder("media"), ftp, "01&AA:BB:CC:00:00:09&127.0.0.1&1.0");
		activity = Lan.openCategories();
		Lan.waitFor(() -> FTPUtil.getInstance().getFtpClient() != null);
		activity.findViewById(R.id.folder).performClick();
		list = activity.findViewById(R.id.contents_listview);
	}

	@After
	public void tearDown() {
		router.stop();
	}

	private String name(int position) {
		return ((FTPFile) list.getAdapter().getItem(position)).getName();
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.folder_name)).getText().toString();
	}

	/** Long-presses a row and picks an entry of the operations dialog. */
	private void operate(int row, int entry) {
		// The listener is called directly with a null view, and the row number is passed as both
		// position and id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		SelectFileDialog dialog = (SelectFileDialog) ShadowDialog.getLatestDialog();
		ListView entries = dialog.findViewById(R.id.operate_list);
		assertEquals(7, entries.getAdapter().getCount());
		entries.performItemClick(null, entry, entry);
	}

	private void answer(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void folderTileBrowsesTheRouterStorage() throws Exception {
		// The root title is the folder string until a folder has been opened, after which it shows
		// the path. One back_up from /docs returns to "/", and another leaves the FTP view for the
		// tiles.
		assertEquals(activity.getString(R.string.folder), title());
		assertEquals("docs", name(0));
		assertEquals("b.txt", name(1));
		list.performItemClick(null, 0, 0);
		assertEquals("/docs", title());
		assertEquals("a.txt", name(0));
		activity.findViewById(R.id.back_up).performClick();
		assertEquals("/", title());
		assertEquals(2, list.getAdapter().getCount());
		activity.findViewById(R.id.back_up).performClick();
		assertTrue(activity.findViewById(R.id.music) != null);
	}

	@Test
	public void operationsRenameCreateCutPasteShowAndDelete() throws Exception {
		// Renaming b.txt leaves it at row 1 because the docs folder sorts ahead of files. The new
		// folder "made" sorts after docs, which pushes renamed.txt to row 2.
		operate(1, 1);
		answer("renamed.txt");
		assertTrue(new File(ftp, "renamed.txt").exists());
		assertEquals("renamed.txt", name(1));

		operate(1, 2);
		answer("made");
		assertTrue(new File(ftp, "made").isDirectory());
		assertEquals("made", name(1));

		operate(2, 3); // cut renamed.txt
		operate(1, 6); // paste into made
		assertTrue(new File(ftp, "made/renamed.txt").exists());
		assertFalse(new File(ftp, "renamed.txt").exists());

		list.performItemClick(null, 0, 0); // into docs
		operate(0, 3); // cut a.txt
		activity.findViewById(R.id.back_up).performClick();
		// Pasting the cut a.txt at the root leaves docs, made and a.txt, three rows.
		operate(0, 4); // paste here
		assertTrue(new File(ftp, "a.txt").exists());
		assertEquals(3, list.getAdapter().getCount());

		operate(0, 5);
		String property = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
		// The properties text of docs holds its name and the folder word.
		assertTrue(property, property.contains("docs") && property.contains(activity.getString(R.string.wjj)));

		// Deleting made also removes the renamed.txt inside it, which leaves docs and a.txt.
		operate(1, 0); // made, with renamed.txt inside
		assertFalse(new File(ftp, "made").exists());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void tickedFilesAreDeletedByTheDeleteButton() throws Exception {
		// The sync button carries the delete label while the FTP folder is shown.
		TextView delete = activity.findViewById(R.id.sync);
		assertEquals(activity.getString(R.string.delete1), delete.getText().toString());
		View row = list.getAdapter().getView(1, null, list);
		((CheckBox) row.findViewById(R.id.checkFile)).setChecked(true);
		// the row drawn anew, as a recycled row is, shows the tick; unticked there, nothing is
		// deleted
		CheckBox again = list.getAdapter().getView(1, null, list).findViewById(R.id.checkFile);
		assertTrue(again.isChecked());
		again.setChecked(false);
		delete.performClick();
		assertTrue(new File(ftp, "b.txt").exists());
		again.setChecked(true);
		// Only the retick makes the delete button remove b.txt, leaving just docs.
		delete.performClick();
		assertFalse(new File(ftp, "b.txt").exists());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void downloadGoesThroughTheQueueAndIsRecorded() throws Exception {
		// Entry 6 on the file b.txt queues a download and opens the progress dialog. The dialog
		// closes once the queue drains. The file's bytes arrive under the download folder, and
		// FTPUtil records one ServerFile for the local path.
		operate(1, 6);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof UpAndDownLoadDialog);
		File local = new File(Util.getSDCardPath() + "/AirShare/download/b.txt");
		Lan.waitFor(() -> FTPUtil.getInstance().getmQueue().isEmpty());
		assertFalse(progress.isShowing());
		assertArrayEquals("file b".getBytes(), Files.readAllBytes(local.toPath()));
		assertEquals(1, new ServerFileDBUtil(activity).queryByLocalPath(local.getAbsolutePath()).size());
	}

	@Test
	public void aCancelledTransferStopsAndLeavesNothing() throws Exception {
		try (RandomAccessFile big = new RandomAccessFile(new File(ftp, "big.bin"), "rw")) {
			// setLength makes a 512 MiB file without writing its bytes. It is large enough that
			// the transfer is still running when it is cancelled, and under the 1 GB bound, so its
			// progress is counted in bytes.
			big.setLength(512L * 1024 * 1024);
		}
		// Reloads the listing so the new file appears in it.
		activity.changeFtpData();
		operate(1, 6);
		UpAndDownLoadDialog progress = (UpAndDownLoadDialog) ShadowDialog.getLatestDialog();
		ListView rows = progress.findViewById(R.id.upanddownload_list);
		// Clicking the queue row shows its delete button. That button stops the running transfer,
		// after which the queue empties, the partial local file is gone and the dialog closes.
		rows.performItemClick(null, 0, 0);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
		row.findViewById(R.id.delete).performClick();
		Lan.waitFor(() -> FTPUtil.getInstance().getmQueue().isEmpty());
		assertFalse(new File(Util.getSDCardPath() + "/AirShare/download/big.bin").exists());
		assertFalse(progress.isShowing());
	}
}
