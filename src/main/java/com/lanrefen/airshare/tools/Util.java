/*
 * Static helpers shared by the app's screens: file names are mapped to MIME types through the
 * table below, sizes, dates and durations are turned into display text, FTP listings are sorted,
 * and files or URLs are handed to a viewer app. Page parsing hands off to the helper library's
 * Util, and parseHtmlByUrl1 keeps just the resource URLs from those results. The progress dialog
 * reads the queue that FTPUtil keeps, so FTPUtil.getInstance must already hold an instance when it
 * is opened. FTPUtil uses getSDCardPath to build the local paths of its transfers.
 */
package com.lanrefen.airshare.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanrefen.airmboiutils.base.DlnaItem;
import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.base.MusicBean;
import com.lanrefen.airshare.custom.adapter.UpAndDownProgressAdapter;
import com.lanrefen.airshare.custom.dialog.UpAndDownLoadDialog;
import com.lanrefen.airshare.service.MediaPlayerService;

import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Util {
	/**
	 * Searched in order by getMimeTypeByFileName, and the first match wins; the keys are lower
	 * case because the extension is lowered before it is compared.
	 */
	private static final String[][] MIME_TYPES = {
			{ "jpg", "image/jpeg" }, { "jpeg", "image/jpeg" }, { "png", "image/png" }, { "gif", "image/gif" },
			{ "bmp", "image/bmp" }, { "mp3", "audio/mpeg" }, { "wav", "audio/x-wav" }, { "ogg", "audio/ogg" },
			{ "aac", "audio/aac" }, { "m4a", "audio/mp4" }, { "flac", "audio/flac" }, { "wma", "audio/x-ms-wma" },
			{ "mp4", "video/mp4" }, { "3gp", "video/3gpp" }, { "avi", "video/x-msvideo" }, { "mkv", "video/x-matroska" },
			{ "wmv", "video/x-ms-wmv" }, { "flv", "video/x-flv" }, { "rmvb", "video/vnd.rn-realvideo" },
			{ "txt", "text/plain" }, { "htm", "text/html" }, { "html", "text/html" }, { "pdf", "application/pdf" },
			{ "doc", "application/msword" }, { "ppt", "application/vnd.ms-powerpoint" },
			{ "wps", "application/vnd.ms-works" } };

	/**
	 * FTPUtil appends Constants.workSpace and the file name to this root, and FtpTest expects
	 * downloads under /AirShare/download/ here.
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * The items of one page of the router's media server.
	 */
	public static List<DlnaItem> parseHtmlByUrl(String url) throws IOException {
		return com.lanrefen.airmboiutils.utils.Util.parseHtmlByUrl(url);
	}

	/**
	 * The resource URLs of one page, for the image viewer.
	 */
	public static List<String> parseHtmlByUrl1(String url) throws IOException {
		// The URLs keep the order the items have on the page, and an empty page gives an empty
		// list.
		List<String> urls = new ArrayList<String>();
		for (DlnaItem item : parseHtmlByUrl(url)) {
			urls.add(item.getResUrl());
		}
		return urls;
	}

	/**
	 * Guessed from the extension; the wildcard type when it is unknown, never null.
	 */
	public static String getMimeTypeByFileName(String name) {
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		for (String[] type : MIME_TYPES) {
			if (type[0].equals(extension)) {
				return type[1];
			}
		}
		return "*/*";
	}

	/**
	 * Whether the server answers the URL with 200.
	 */
	public static boolean isAvailableUri(String url) {
		try {
			// HEAD asks only for headers. Each of the two 3 s timeouts bounds one stage, so an
			// unreachable host gives false within a few seconds. A malformed URL raises a
			// MalformedURLException, which is an IOException and so also gives false.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("HEAD");
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			int code = connection.getResponseCode();
			connection.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}

	public static String formatDate(long time) {
		return formatDate(new Date(time));
	}

	public static String formatDate(Date date) {
		// A new SimpleDateFormat is made on each call because that class is not thread-safe and
		// must not be shared.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
	}

	/**
	 * Each unit is 1024 of the one below: 1023 gives "1023 B" and 1536 gives "1.50 KB". The GB
	 * bound 1024*1024*1024 still fits in an int, and Locale.US keeps the decimal point a dot.
	 */
	public static String sizeintTosizeM(long size) {
		if (size < 1024) {
			return size + " B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.2f KB", size / 1024.0);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.2f MB", size / 1024.0 / 1024);
		}
		return String.format(Locale.US, "%.2f GB", size / 1024.0 / 1024 / 1024);
	}

	/**
	 * Folders first, then by name.
	 */
	public static void orderFtpFileByName(List<FTPFile> files) {
		// Any type that is not a directory, links included, sorts with the files. FtpTest relies
		// on the folder "docs" coming before "b.txt".
		Collections.sort(files, new Comparator<FTPFile>() {
			public int compare(FTPFile a, FTPFile b) {
				boolean aIsFolder = a.getType() == FTPFile.TYPE_DIRECTORY;
				if (aIsFolder != (b.getType() == FTPFile.TYPE_DIRECTORY)) {
					return aIsFolder ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
	}

	/**
	 * Milliseconds as mm:ss.
	 */
	public static String long2DateString(int ms) {
		// 125000 ms is 125 s and shows as "02:05". Minutes do not roll over into hours, so 3700000
		// ms shows as "61:40".
		int seconds = ms / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * The media store's record of the local song the player is on, or null when it has none.
	 */
	public static MusicBean getMusicBean(Context context, MediaPlayerService player) {
		// The player's position must index its list of local music files.
		String path = player.getLocalMusics().get(player.getPosition()).getAbsolutePath();
		// The song is matched on the DATA column by its absolute path. The four columns are read
		// by index 0 to 3 in the same order as the MusicBean constructor arguments.
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.ARTIST },
				MediaStore.Audio.Media.DATA + " = ?", new String[] { path }, null);
		MusicBean bean = null;
		// A null cursor and a cursor with no row both leave bean null, and a non-null cursor is
		// closed either way.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				bean = new MusicBean(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
			}
			cursor.close();
		}
		return bean;
	}

	public static void showDownAndUploadProgress(Context context) {
		UpAndDownLoadDialog dialog = new UpAndDownLoadDialog(context, R.style.progress_dialog);
		dialog.show();
		// The adapter gets the list FTPUtil itself adds to and removes from, not a copy, so the
		// rows follow the live queue.
		dialog.setAdapter(new UpAndDownProgressAdapter(context, FTPUtil.getInstance().getmQueue()));
	}

	/**
	 * Opens the file or URL with a viewer app for its type.
	 */
	public static void openWithApp(Context context, Uri uri, String name) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, getMimeTypeByFileName(name));
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
