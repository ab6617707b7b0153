/*
 * Handles item clicks. The activity's list type tells which kind of item the adapter holds:
 * DlnaItem for 0, FTPFile for 1, File for 2. The item is cast to match, so the two must agree.
 * Media is opened by the MIME type derived from the file name.
 */
package com.lanrefen.airshare.listener;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.lanrefen.airmboiutils.base.DlnaItem;
import com.lanrefen.airshare.activity.DlnaActivity;
import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.base.FileType;
import com.lanrefen.airshare.custom.adapter.ImageGridAdapter;
import com.lanrefen.airshare.tools.Util;

import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;

/**
 * Item clicks of the contents list and the photo grid: media opens by type, an FTP folder is
 * entered, and in selection mode a photo is ticked or unticked.
 */
public class MyOnItemClickListener implements AdapterView.OnItemClickListener {
	private DlnaActivity activity;

	public MyOnItemClickListener(DlnaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getAdapter().getItem(position);
		switch (activity.getContentsListType()) {
		case 0:
			DlnaItem dlnaItem = (DlnaItem) item;
			// Selection mode only changes taps on the photo grid. Taps in the contents list still
			// open the item.
			if (activity.isCanDown() && parent.getId() == R.id.image_grid) {
				ImageGridAdapter adapter = activity.getImageGridAdapter();
				// DlnaItem defines no equals, so this matches only the very instance that was
				// ticked.
				if (adapter.getDownlist().contains(dlnaItem)) {
					adapter.removeDownItem(dlnaItem);
				} else {
					adapter.addDownItem(dlnaItem);
				}
				adapter.notifyDataSetChanged();
				return;
			}
			String mimeType = Util.getMimeTypeByFileName(dlnaItem.getFileName());
			// Checked in this order: image, audio, video. Anything else goes to the document path.
			if (mimeType.contains(FileType.imageFile)) {
				activity.showImage(dlnaItem.getResUrl());
			} else if (mimeType.contains(FileType.audioFile)) {
				activity.playMusic(dlnaItem.getResUrl());
			} else if (mimeType.contains(FileType.videoFile)) {
				// Video is handed to an app by its URL, with no download first.
				Util.openWithApp(activity, Uri.parse(dlnaItem.getResUrl()), dlnaItem.getFileName());
			} else {
				activity.togoDocument(dlnaItem);
			}
			break;
		case 1:
			FTPFile ftpFile = (FTPFile) item;
			// Tapping a plain file in the FTP list does nothing. Only folders are entered.
			if (ftpFile.getType() == FTPFile.TYPE_DIRECTORY) {
				activity.changeFtpData(ftpFile.getName(), false);
			}
			break;
		case 2:
			File file = (File) item;
			String type = Util.getMimeTypeByFileName(file.getName());
			if (type.contains(FileType.imageFile)) {
				activity.showImage(file.getAbsolutePath());
			} else if (type.contains(FileType.audioFile)) {
				activity.playMusic(file.getAbsolutePath());
			} else {
				// Any local file that is neither image nor audio, video included, opens with an
				// app.
				Util.openWithApp(activity, Uri.fromFile(file), file.getName());
			}
			break;
		}
	}
}
