package com.lanrefen.airshare.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.base.Constants;
import com.lanrefen.airshare.base.DownAndUpLoadInfo;
import com.lanrefen.airshare.base.ServerFile;
import com.lanrefen.airshare.db.ServerFileDBUtil;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The FTP connection to the router and the queue of transfers. Transfers run one at a time, each on
 * a connection of its own, so browsing goes on meanwhile. Progress goes out as the broadcast
 * Constants.ON_PROGRESS_CHANGED; the queue changes only on the main thread.
 */
public class FTPUtil {
	private static FTPUtil instance;
	private Context context;
	private ServerFileDBUtil dbUtil;
	private Handler handler;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private FTPClient ftpClient;
	private FTPClient transferClient;
	private String ip, user, pwd;
	private int port;
	private List<DownAndUpLoadInfo> mQueue = new ArrayList<DownAndUpLoadInfo>();
	private DownAndUpLoadInfo current;
	private volatile boolean cancelled;

	private FTPUtil(Context context, ServerFileDBUtil dbUtil, Handler handler) {
		this.context = context;
		this.dbUtil = dbUtil;
		this.handler = handler;
	}

	public static FTPUtil getInstance(Context context, ServerFileDBUtil dbUtil, Handler handler) {
		if (instance == null) {
			instance = new FTPUtil(context, dbUtil, handler);
		}
		instance.context = context;
		instance.dbUtil = dbUtil;
		instance.handler = handler;
		return instance;
	}

	public static FTPUtil getInstance() {
		return instance;
	}

	/**
	 * Connects and logs in; message 0 tells the screen. Throws when the server cannot be reached or
	 * refuses the login.
	 */
	public FTPClient login1(String ip, int port, String user, String pwd) throws Exception {
		FTPClient client = connect(ip, port, user, pwd);
		this.ip = ip;
		this.port = port;
		this.user = user;
		this.pwd = pwd;
		ftpClient = client;
		handler.sendEmptyMessage(0);
		return client;
	}

	private FTPClient connect(String ip, int port, String user, String pwd) throws Exception {
		FTPClient client = new FTPClient();
		client.connect(ip, port);
		client.login(user, pwd);
		return client;
	}

	public FTPClient getFtpClient() {
		return ftpClient;
	}

	public List<DownAndUpLoadInfo> getmQueue() {
		return mQueue;
	}

	public void setFile(DownAndUpLoadInfo info) {
		mQueue.add(info);
	}

	/**
	 * Starts the first queued transfer unless one is running.
	 */
	public void preTransFile() {
		if (current != null || mQueue.isEmpty()) {
			return;
		}
		current = mQueue.get(0);
		cancelled = false;
		final DownAndUpLoadInfo info = current;
		new Thread(new Runnable() {
			public void run() {
				final boolean done = transfer(info);
				mainHandler.post(new Runnable() {
					public void run() {
						if (!done && !cancelled) {
							Toast.makeText(context, Constants.TYPE_UPLOAD.equals(info.getType()) ? R.string.upload_failure
									: R.string.download_failure, Toast.LENGTH_SHORT).show();
						}
						mQueue.remove(info);
						current = null;
						sendDatasetChanged();
						preTransFile();
					}
				});
			}
		}).start();
	}

	private boolean transfer(DownAndUpLoadInfo info) {
		final long size = info.getDownOrUploadFileSize();
		FTPDataTransferListener listener = new FTPDataTransferListener() {
			long total;

			public void started() {
			}

			public void transferred(int length) {
				if (cancelled) {
					transferClient.abortCurrentDataTransfer(true);
				}
				total += length;
				Intent intent = new Intent(Constants.ON_PROGRESS_CHANGED);
				// SeekBar's max is an int: past 1 GB the progress is counted in thousands.
				boolean inBytes = size <= 1000000000L;
				intent.putExtra("increaseProgress", String.valueOf(inBytes ? total : total / 1000));
				intent.putExtra("flag", inBytes);
				context.sendBroadcast(intent);
			}

			public void completed() {
			}

			public void aborted() {
			}

			public void failed() {
			}
		};
		File local = new File(Util.getSDCardPath() + Constants.workSpace + info.getDownOrUploadFileName());
		try {
			transferClient = connect(ip, port, user, pwd);
			if (Constants.TYPE_UPLOAD.equals(info.getType())) {
				File file = new File(info.getNeedUploadFilePath());
				transferClient.changeDirectory(info.getToUploadPath());
				transferClient.upload(file, listener);
				// A synced file is in step with the server again.
				if (!dbUtil.queryByLocalPath(file.getAbsolutePath()).isEmpty()) {
					dbUtil.save(new ServerFile(file.getAbsolutePath(), info.getToUploadPath(), String.valueOf(file.lastModified())));
				}
			} else {
				String remote = info.getNeedDownFilePath();
				transferClient.download(remote, local, listener);
				String folder = remote.substring(0, remote.lastIndexOf("/") + 1);
				dbUtil.save(new ServerFile(local.getAbsolutePath(), folder, String.valueOf(local.lastModified())));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// a stopped or failed download leaves no part of the file behind
			if (Constants.TYPE_DOWNLOAD.equals(info.getType())) {
				local.delete();
			}
			return false;
		} finally {
			try {
				transferClient.disconnect(true);
			} catch (Exception e) {
				// the transfer's own connection is gone anyway
			}
		}
	}

	private void sendDatasetChanged() {
		Intent intent = new Intent(Constants.ON_PROGRESS_CHANGED);
		intent.putExtra("datasetChanged", "true");
		context.sendBroadcast(intent);
	}

	/**
	 * The delete button of a queue row: the running transfer is stopped, a waiting one leaves the
	 * queue.
	 */
	public void next(int position) {
		DownAndUpLoadInfo info = mQueue.get(position);
		if (info == current) {
			cancelled = true;
		} else {
			mQueue.remove(position);
			sendDatasetChanged();
		}
	}

	public void destroy() {
		mQueue.clear();
		cancelled = true;
		instance = null;
	}
}
