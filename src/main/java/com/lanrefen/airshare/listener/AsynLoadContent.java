package com.lanrefen.airshare.listener;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanrefen.airmboiutils.base.DlnaItem;
import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.base.Constants;
import com.lanrefen.airshare.custom.dialog.DownloadProgressDialog;
import com.lanrefen.airshare.tools.DownloadUtil;
import com.lanrefen.airshare.tools.Util;

import java.io.File;

/**
 * Downloads a media item with the percent dialog: to open it with a viewer app from the cache
 * folder (at most maxFileSize bytes), or to keep it in the download folder (maxFileSize -1).
 */
public class AsynLoadContent extends AsyncTask<DlnaItem, Integer, Integer> {
	private Context context;
	private boolean open;
	private int maxFileSize;
	private File file;
	private DownloadProgressDialog dialog;

	public AsynLoadContent(Context context, boolean open, int maxFileSize) {
		this.context = context;
		this.open = open;
		this.maxFileSize = maxFileSize;
	}

	@Override
	protected void onPreExecute() {
		dialog = new DownloadProgressDialog(context, R.style.progress_dialog);
		dialog.show();
	}

	@Override
	protected Integer doInBackground(DlnaItem... items) {
		file = new File(Util.getSDCardPath() + (open ? Constants.cacheSpace : Constants.workSpace) + items[0].getFileName());
		return DownloadUtil.downloadFile(context, items[0].getResUrl(), file, maxFileSize);
	}

	@Override
	protected void onPostExecute(Integer result) {
		dialog.dismiss();
		if (open && result == R.string.sure) {
			Util.openWithApp(context, Uri.fromFile(file), file.getName());
		} else {
			Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
		}
	}
}
