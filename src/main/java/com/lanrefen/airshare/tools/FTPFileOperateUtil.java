/*
 * Carries out the FTP operations as static helpers on a connected FTPClient. Rename and new folder
 * go through askName, whose OK runs the operation and then reloads the folder shown by
 * DlnaActivity. Cut and paste share a path kept in preferences under CUT_PATH, so cutFTPFile must
 * come before pasteFTPFile.
 */
package com.lanrefen.airshare.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.lanrefen.airshare.activity.DlnaActivity;
import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.base.DownAndUpLoadInfo;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.IOException;

/**
 * The operations of the long-press dialog on the router's FTP folder.
 */
public class FTPFileOperateUtil {
	/**
	 * Preferences key of the path waiting to be pasted.
	 */
	private static final String CUT_PATH = "cutPath";

	/**
	 * A folder goes with everything in it.
	 */
	public static void removeFTPFile(FTPClient client, String path, boolean isDirectory)
			throws IOException, FTPException {
		if (!isDirectory) {
			client.deleteFile(path);
			return;
		}
		String current = client.currentDirectory();
		// The listing is taken inside the folder, then the client goes back, so its working
		// directory is unchanged for the calls after.
		client.changeDirectory(path);
		FTPFile[] files = client.list();
		client.changeDirectory(current);
		for (FTPFile file : files) {
			// Skipping these entries keeps the recursion from looping back into the same or the
			// parent folder.
			if (!".".equals(file.getName()) && !"..".equals(file.getName())) {
				removeFTPFile(client, path + "/" + file.getName(), file.getType() == FTPFile.TYPE_DIRECTORY);
			}
		}
		// A folder is deleted only after its contents. For folder a holding b/y, a/b/y goes before
		// a/b, and a/b goes before a.
		client.deleteDirectory(path);
	}

	public static void renameFTPFile(final Context context, final FTPClient client, final FTPFile file) {
		askName(context, R.string.rename, file.getName(), new NameListener() {
			public void onName(String name) throws Exception {
				// The old name is relative to the client's current directory.
				client.rename(file.getName(), name);
			}
		});
	}

	public static void newFTPFileDirectory(final Context context, final FTPClient client) {
		askName(context, R.string.new_folder, "", new NameListener() {
			public void onName(String name) throws Exception {
				client.createDirectory(name);
			}
		});
	}

	/**
	 * Keeps the path until a paste moves it.
	 */
	public static void cutFTPFile(SavePreferencesData preferences, String path) {
		preferences.saveStringData(CUT_PATH, path);
	}

	public static void pasteFTPFile(SavePreferencesData preferences, FTPClient client, String targetDirectory)
			throws IOException, FTPException {
		String path = preferences.getStringData(CUT_PATH);
		// Nothing cut: paste does nothing.
		if (path == null) {
			return;
		}
		// Cutting /music/a.mp3 and pasting into /backup moves it to /backup/a.mp3. A path with no
		// slash is used whole.
		client.rename(path, targetDirectory + "/" + path.substring(path.lastIndexOf("/") + 1));
		// Cleared only after the rename returns. If the rename throws, the path stays for another
		// paste.
		preferences.saveStringData(CUT_PATH, null);
	}

	public static void showFTPFileProperty(Context context, FTPFile file) {
		boolean isFolder = file.getType() == FTPFile.TYPE_DIRECTORY;
		String message = context.getString(R.string.file_name) + file.getName() + "\n"
				+ context.getString(R.string.file_type) + context.getString(isFolder ? R.string.wjj : R.string.file) + "\n"
				+ context.getString(R.string.file_size) + Util.sizeintTosizeM(file.getSize()) + "\n"
				+ context.getString(R.string.last_modified_time) + Util.formatDate(file.getModifiedDate());
		new AlertDialog.Builder(context).setTitle(R.string.property).setMessage(message)
				.setPositiveButton(R.string.sure, null).show();
	}

	public static void downloadFTPFile(FTPUtil ftpUtil, DownAndUpLoadInfo info) {
		// setFile must come first: preTransFile works on the file it sets.
		ftpUtil.setFile(info);
		ftpUtil.preTransFile();
	}

	interface NameListener {
		void onName(String name) throws Exception;
	}

	/**
	 * A dialog holding a name; OK hands it on and shows the folder again.
	 */
	private static void askName(final Context context, int title, String name, final NameListener listener) {
		final EditText input = new EditText(context);
		input.setText(name);
		new AlertDialog.Builder(context).setTitle(title).setView(input)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String text = input.getText().toString().trim();
						// An empty or blank name closes the dialog with nothing done and no
						// reload.
						if (text.length() == 0) {
							return;
						}
						try {
							listener.onName(text);
						} catch (Exception e) {
							// A failed operation is only printed, and the folder is still
							// reloaded. The context must be a DlnaActivity for that cast.
							e.printStackTrace();
						}
						((DlnaActivity) context).changeFtpData();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
