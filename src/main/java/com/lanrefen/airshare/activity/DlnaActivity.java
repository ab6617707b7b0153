/*
 * Activity that drives a media-sharing client across three layouts: a category screen, a contents
 * list and an upload screen. It swaps these with setContentView and records the current one in
 * showViewType. Once a server address is known, the contents screen browses one of three sources
 * chosen by contentsListType: media lists parsed from the server's HTML pages (fetched page by
 * page with pageNum), an FTP directory tree reached through FTPUtil's client, or files in the
 * local workspace folder. Background threads send their results to the UI thread through the
 * shared handler by message code. A broadcast receiver reacts to the server-address and
 * list-refresh broadcasts. Back presses and the header button walk up through these screens.
 */
package com.lanrefen.airshare.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrefen.airmboiutils.asyn.AsynGetServerIp;
import com.lanrefen.airmboiutils.asyn.AsynRefreshListView;
import com.lanrefen.airmboiutils.base.DlnaItem;
import com.lanrefen.airmboiutils.utils.Util;
import com.lanrefen.airshare.R;
import com.lanrefen.airshare.base.Constants;
import com.lanrefen.airshare.base.DownAndUpLoadInfo;
import com.lanrefen.airshare.base.FileType;
import com.lanrefen.airshare.base.MusicBean;
import com.lanrefen.airshare.base.ServerFile;
import com.lanrefen.airshare.base.Type;
import com.lanrefen.airshare.custom.PullToRefreshView;
import com.lanrefen.airshare.custom.PullToRefreshView.OnFooterRefreshListener;
import com.lanrefen.airshare.custom.PullToRefreshView.OnHeaderRefreshListener;
import com.lanrefen.airshare.custom.adapter.DlnaContentsAdapter;
import com.lanrefen.airshare.custom.adapter.FtpContentsAdapter;
import com.lanrefen.airshare.custom.adapter.ImageGridAdapter;
import com.lanrefen.airshare.custom.adapter.LocalContentsAdapter;
import com.lanrefen.airshare.db.ServerFileDBUtil;
import com.lanrefen.airshare.listener.AsynLoadContent;
import com.lanrefen.airshare.listener.ControlBarListener;
import com.lanrefen.airshare.listener.ListViewOnScrollListener;
import com.lanrefen.airshare.listener.MyOnClickListener;
import com.lanrefen.airshare.listener.MyOnItemClickListener;
import com.lanrefen.airshare.listener.MyOnItemLongClickListener;
import com.lanrefen.airshare.service.MediaPlayerService;
import com.lanrefen.airshare.tools.FTPFileOperateUtil;
import com.lanrefen.airshare.tools.FTPUtil;
import com.lanrefen.airshare.tools.ImageUtil;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DlnaActivity extends Activity {

	private View categoryView;
	private View music;
	private View video;
	private View image;
	private View folder;
	private View backup;
	private View download;
	private View help;
	private View text;
	// upload
	private View uploadView;
	private TextView back;
	private TextView selectFile;
	// contents
	private View contentsView;
	private TextView folderName;
	private ListView contentsListview;
	private GridView imageGrid;
	private PullToRefreshView mPullToRefreshViewList;
	private PullToRefreshView mPullToRefreshView;
	public TextView sync;

	/**
	 * Mirror of the FTP path the user has walked into; changeFtpData appends or trims one segment
	 * per move, and toUp clears it when leaving the FTP view.
	 */
	private String currenAbsolutePath = "";// current dir absolute path
	// statusbar
	private View statusBar;
	private TextView playingMusicName;
	private SeekBar playingProgress;
	private Button prev;
	private Button next;
	private Button play;
	private ImageView albumMini;
	private Bitmap albumBitmap;
	// view type 1:list 2:contentsList 3:upload
	private int showViewType = Type.showCategoriesView;
	// contents listView 0:dlna 1:ftp 2:local
	private int contentsListType = 0;
	/**
	 * Cleared whenever the category screen is shown; otherwise it changes only through
	 * setInDocument.
	 */
	private boolean isInDocument = false;
	// flag for listview
	private boolean canDown;
	// category item click item
	private String categoryItem;
	/**
	 * Obtained once in onCreate and used to inflate all three screens up front.
	 */
	private LayoutInflater mInflater;
	// ftp client
	private FTPClient ftpClient;
	/**
	 * Singleton shared with the long-click listeners; it receives this activity's handler in
	 * initData.
	 */
	private FTPUtil ftpUtil;
	/**
	 * Kept for the package restart call in onDestroy.
	 */
	private ActivityManager manager;
	/**
	 * Local download folder under the SD card path; the local contents view lists it and syncFile
	 * scans it.
	 */
	private File workSpace;
	private File cacheSpace;
	private File thumbnailSpace;
	private ServerFileDBUtil serverDBUtil;
	/**
	 * Armed by the first back press on the category screen; message 7 clears it after two seconds.
	 */
	private boolean isExit = false;
	private LocalContentsAdapter localContentsAdapter;
	private DlnaContentsAdapter dlnaContentsAdapter;
	private FtpContentsAdapter ftpContentsAdapter;
	private ImageGridAdapter imageGridAdapter;
	/**
	 * Index of the next server page to fetch. changeDLNAData resets it to 0, and each successful
	 * fetch increments it, so after the first page the next footer pull asks for page 1.
	 */
	private int pageNum = 0;
	/**
	 * Last refresh task started by refresh(); the receiver reads its list when REFRESH_LISTVIEW
	 * arrives.
	 */
	private AsynRefreshListView asynRefreshListView;
	public String formatIP(int IpAddress) {
		return Formatter.formatIpAddress(IpAddress);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All three layouts are inflated once and kept, so switching screens just calls
		// setContentView and re-finds child views in the layout now shown.
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		categoryView = mInflater.inflate(R.layout.activity_dlna, null);
		contentsView = mInflater.inflate(R.layout.contents_list, null);
		uploadView = mInflater.inflate(R.layout.view_upload, null);
		initCategoriesView();
		// initData runs before the address lookup starts, so ftpUtil exists and the receiver is
		// registered before any ON_GET_SERVER_IP broadcast can arrive.
		initData();
		AsynGetServerIp asynGetServerIp = new AsynGetServerIp(this,
				Util.getBSSIDString(this));
		asynGetServerIp.execute("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup order: release FTP state, empty the two cache folders, unregister the receiver
		// from initData, then reset the player if its service instance exists.
		ftpUtil.destroy();
		// listFiles is not recursive; File.delete returns false for a non-empty subfolder, so only
		// plain files and empty folders are removed.
		for (File file : cacheSpace.listFiles()) {
			file.delete();
		}
		for (File file : thumbnailSpace.listFiles()) {
			file.delete();
		}
		unregisterReceiver(receiver);
		manager.restartPackage(getPackageName());
		MediaPlayerService service = MediaPlayerService.getInstance();
		if (service != null) {
			service.resetPlayer();
		}
	}

	void initCategoriesView() {
		// allow network access on the main thread
		if (Build.VERSION.SDK_INT > 9) {
			// changeDLNAData, changeFtpData and login do network I/O on the UI thread and depend
			// on this permissive policy. StrictMode exists from API 9, but this check applies the
			// policy only from API 10 up.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// The category layout must be current before findViewById, because lookups search only the
		// view set as content.
		setContentView(categoryView);
		backup = findViewById(R.id.backup);
		download = findViewById(R.id.download);
		help = findViewById(R.id.help);
		music = findViewById(R.id.music);
		video = findViewById(R.id.video);
		image = findViewById(R.id.image);
		folder = findViewById(R.id.folder);
		text = findViewById(R.id.text);
		backup.setOnClickListener(new MyOnClickListener(this));
		download.setOnClickListener(new MyOnClickListener(this));
		help.setOnClickListener(new MyOnClickListener(this));
		music.setOnClickListener(new MyOnClickListener(this));
		video.setOnClickListener(new MyOnClickListener(this));
		image.setOnClickListener(new MyOnClickListener(this));
		folder.setOnClickListener(new MyOnClickListener(this));
		text.setOnClickListener(new MyOnClickListener(this));
	}

	void initUploadView() {
		// Only the back link is wired here; it returns to the category screen, and onKeyDown does
		// the same for this view.
		setContentView(uploadView);
		back = (TextView) findViewById(R.id.back_);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDataShare();
			}
		});
		selectFile = (TextView) findViewById(R.id.select_file);
		selectFile.setOnClickListener(new MyOnClickListener(this));
	}

	void initContentsView() {
		// Runs on every entry to the contents screen, so views are re-found and fresh listeners
		// attached each time; statusBar, sync and the pull views are null until the first call.
		setContentView(contentsView);
		back = (TextView) findViewById(R.id.back_up);
		back.setOnClickListener(new MyOnClickListener(this));
		sync = (TextView) findViewById(R.id.sync);
		sync.setOnClickListener(new MyOnClickListener(this));
		statusBar = findViewById(R.id.statusbar);
		playingMusicName = (TextView) findViewById(R.id.music_name);
		playingProgress = (SeekBar) findViewById(R.id.play_progress);
		prev = (Button) findViewById(R.id.prev);
		next = (Button) findViewById(R.id.next);
		play = (Button) findViewById(R.id.play);
		albumMini = (ImageView) findViewById(R.id.album_picture_mini);
		// Every control-bar listener is given the play button so it can update its icon.
		playingProgress.setOnSeekBarChangeListener(new ControlBarListener(this,
				play));
		prev.setOnClickListener(new ControlBarListener(this, play));
		next.setOnClickListener(new ControlBarListener(this, play));
		play.setOnClickListener(new ControlBarListener(this, play));
		albumMini.setOnClickListener(new ControlBarListener(this, play));
		folderName = (TextView) findViewById(R.id.folder_name);
		contentsListview = (ListView) findViewById(R.id.contents_listview);
		// A ColorDrawable of 0 is fully transparent, which hides the default press highlight.
		contentsListview.setSelector(new ColorDrawable(0));
		contentsListview.setOnItemClickListener(new MyOnItemClickListener(this));
		contentsListview.setOnItemLongClickListener(new MyOnItemLongClickListener(
				this, ftpUtil));
		mPullToRefreshViewList = (PullToRefreshView) findViewById(R.id.pull_refresh_view_list);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		imageGrid = (GridView) findViewById(R.id.image_grid);
		imageGrid.setSelector(new ColorDrawable(0));
		imageGrid.setOnItemClickListener(new MyOnItemClickListener(this));
		imageGrid.setOnItemLongClickListener(new MyOnItemLongClickListener(
				this, ftpUtil));
		// Pulling up past the grid loads the next image page, unless the server sends whole lists,
		// in which case the spinner is just closed.
		mPullToRefreshView.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				if (unpaged) {
					mPullToRefreshView.onFooterRefreshComplete();
				}else {
					loadimages();
				}
			}
		});
		mPullToRefreshViewList.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				if (unpaged) {
					mPullToRefreshViewList.onFooterRefreshComplete();
				}else {
					loadList();
				}
			}
		});
		// Pull-down refresh does no loading; both header listeners only dismiss the spinner.
		mPullToRefreshViewList.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				mPullToRefreshViewList.onHeaderRefreshComplete();
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		});
	}
	
	public void loadList() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only DLNA lists are paged; in FTP or local mode, message 9 is sent without items
				// so the footer spinner still closes.
				if (contentsListType != 0) {
					handler.sendEmptyMessage(9);
					return;
				}
				try {
					// URL is TAG, server IP, category, then the page number; with pageNum 2 the
					// category is followed directly by "2".
					List<DlnaItem> mList=com.lanrefen.airshare.tools.Util.parseHtmlByUrl(Constants.TAG+ Util.info.getIp() + categoryItem+pageNum);
					// Incremented on the worker thread only after a successful fetch, so a failed
					// page is requested again on the next pull.
					pageNum++;
					// The page goes to the UI thread, which adds it to the list when message 9 is
					// handled.
					handler.obtainMessage(9, mList).sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					// Failure still sends message 9, carrying no items, so the spinner does not
					// stay open.
					handler.sendEmptyMessage(9);
				}
			}
		}).start();
	}
	
	/**
	 * Grid counterpart of loadList: same paging counter, but it has no mode check and reports back
	 * as message 8.
	 */
	public void loadimages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Always pages THUMBNAIL_CATEGORY, whatever categoryItem holds; completion comes
					// back as message 8.
					List<DlnaItem> mList=com.lanrefen.airshare.tools.Util.parseHtmlByUrl(Constants.TAG+ Util.info.getIp() + Constants.THUMBNAIL_CATEGORY+pageNum);
					// Shares pageNum with loadList; changeDLNAData resets it whenever the category
					// changes.
					pageNum++;
					handler.obtainMessage(8, mList).sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					// Sent without items on failure so the grid's footer spinner still closes.
					handler.sendEmptyMessage(8);
				}
			}
		}).start();
	}

	void initData() {
		manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		serverDBUtil = new ServerFileDBUtil(this);
		// The activity handler goes to FTPUtil along with the database helper.
		ftpUtil = FTPUtil.getInstance(this, serverDBUtil, handler);
		workSpace = new File(com.lanrefen.airshare.tools.Util.getSDCardPath()
				+ Constants.workSpace);
		// Each working folder is created on demand; mkdirs also creates missing parent folders.
		if (!workSpace.exists()) {
			workSpace.mkdirs();
		}
		cacheSpace = new File(com.lanrefen.airshare.tools.Util.getSDCardPath()
				+ Constants.cacheSpace);
		if (!cacheSpace.exists()) {
			cacheSpace.mkdirs();
		}
		thumbnailSpace = new File(com.lanrefen.airshare.tools.Util.getSDCardPath()
				+ Constants.thumbnailCacheSpace);
		if (!thumbnailSpace.exists()) {
			thumbnailSpace.mkdirs();
		}
		// Drops database records for downloads whose local file has since disappeared.
		refreshDB();
		// Paired with unregisterReceiver in onDestroy.
		Util.registerBroadCastReceiver(this,receiver);
	}

	/**
	 * Opens the contents screen for a server media category and fetches its first page
	 * synchronously.
	 */
	public void showDlnaContentsListview(String mediaType) {
		initContentsView();
		// The playback status bar is shown only for the two music category keys.
		if (Constants.MUSIC_CATEGORY.equals(mediaType)||Constants.MUSIC_CATEGORY1.equals(mediaType)) {
			statusBar.setVisibility(View.VISIBLE);
		}else {
			statusBar.setVisibility(View.GONE);
		}
		showViewType = Type.showContentsListView;
		contentsListType = 0;
		changeDLNAData(mediaType);
	}
	
	public void setTitleText(int id) {
		folderName.setText(id);
	}

	/**
	 * Opens the FTP browser: the sync button is relabelled for deletion, and the list starts empty
	 * until changeFtpData fills it.
	 */
	public void showFtpContentsListview() {
		initContentsView();
		sync.setVisibility(View.VISIBLE);
		sync.setText(R.string.delete1);
		statusBar.setVisibility(View.GONE);
		showViewType = Type.showContentsListView;
		ftpContentsAdapter = new FtpContentsAdapter(new ArrayList<FTPFile>(),
				this, true);
		contentsListview.setAdapter(ftpContentsAdapter);
		contentsListview.setOnScrollListener(new ListViewOnScrollListener(
				ftpContentsAdapter));
		// Login runs synchronously here, so the listing below can use the new client if it
		// connected.
		if (ftpClient == null || !ftpClient.isConnected()) {
			login();
		}
		// With no queued transfers the root folder is listed; otherwise the transfer progress is
		// shown instead.
		if (ftpUtil.getmQueue().size() == 0) {
			changeFtpData("/", false);
		} else {
			com.lanrefen.airshare.tools.Util.showDownAndUploadProgress(this);
		}
		contentsListType = 1;
		setTitleText(R.string.folder);
	}
	
	/**
	 * Lists the workspace folder directly; Arrays.asList gives a fixed-size list backed by the
	 * array.
	 */
	public void showLocalContentsListview() {
		initContentsView();
		statusBar.setVisibility(View.GONE);
		showViewType = Type.showContentsListView;
		File[] localContents = workSpace.listFiles();
		localContentsAdapter = new LocalContentsAdapter(
				Arrays.asList(localContents), this);
		contentsListview.setAdapter(localContentsAdapter);
		contentsListview.setOnScrollListener(new ListViewOnScrollListener(
				localContentsAdapter));
		localContentsAdapter.notifyDataSetChanged();
		contentsListType = 2;
		setTitleText(R.string.download);
		sync.setVisibility(View.VISIBLE);
	}
	
	public void changeDLNAData(String mediaType) {
		try {
			// Switching category resets paging, so the page fetched below is page 0 and pageNum
			// ends at 1.
			categoryItem=mediaType;
			pageNum=0;
			// The thumbnail category uses the image grid with "edit" on the sync button; every
			// other category uses the list view.
			if (mediaType.equals(Constants.THUMBNAIL_CATEGORY)) {
				sync.setVisibility(View.VISIBLE);
				sync.setText(R.string.edit);
				mPullToRefreshViewList.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				imageGridAdapter = new ImageGridAdapter(new ArrayList<DlnaItem>(),this);
				imageGrid.setAdapter(imageGridAdapter);
				imageGrid.setOnScrollListener(new ListViewOnScrollListener(
						imageGridAdapter));
				List<DlnaItem> mList;
				// Blocking fetch on the UI thread, permitted by the thread policy set in
				// initCategoriesView.
				mList=com.lanrefen.airshare.tools.Util.parseHtmlByUrl(Constants.TAG+ Util.info.getIp() + mediaType+pageNum);
				pageNum++;
				imageGridAdapter.setDataSet(mList);
				imageGridAdapter.notifyDataSetChanged();
			} else {
				mPullToRefreshViewList.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);
				dlnaContentsAdapter = new DlnaContentsAdapter(
						new ArrayList<DlnaItem>(), this);
				contentsListview.setAdapter(dlnaContentsAdapter);
				contentsListview.setOnScrollListener(new ListViewOnScrollListener(
						dlnaContentsAdapter));
				List<DlnaItem> mList;
				// When unpaged, the whole list comes from one unnumbered URL through the library's
				// parser, and the sync button becomes a refresh action.
				if (unpaged) {
					sync.setVisibility(View.VISIBLE);
					sync.setText(R.string.refresh);
					mList=Util.parseHtmlByUrl(Constants.TAG+ Util.info.getIp() + mediaType);
				}else {
					mList=com.lanrefen.airshare.tools.Util.parseHtmlByUrl(Constants.TAG+ Util.info.getIp() + mediaType+pageNum);
					pageNum++;
				}
				dlnaContentsAdapter.setDataSet(mList);
				dlnaContentsAdapter.notifyDataSetChanged();
			}
		} catch (IOException e) {
			// On failure the freshly created adapter stays empty.
			e.printStackTrace();
		}
	}
	
	/**
	 * Re-fetches the current category in the background; the receiver swaps the result into the
	 * list adapter.
	 */
	public void refresh() {
		asynRefreshListView=new AsynRefreshListView(this, categoryItem);
		asynRefreshListView.execute("");
	}

	/**
	 * Moves the FTP client into path, lists it without the "." and ".." entries, then updates
	 * currenAbsolutePath. Entering "b" from "/a" gives "/a/b"; with isUp, "/a/b" becomes "/a".
	 */
	public void changeFtpData(String path, boolean isUp) {
		try {
			ftpClient.changeDirectory(path);
			FTPFile[] remoteContents = ftpClient.list();
			List<FTPFile> temp = new ArrayList<FTPFile>();
			for (FTPFile file : remoteContents) {
				// Servers may include the self and parent entries in listings; they are dropped so
				// the list holds only real children.
				if (".".equals(file.getName()) || "..".equals(file.getName())) {
					continue;
				}
				temp.add(file);
			}
			ftpContentsAdapter.setDataSet(temp);
			ftpContentsAdapter.notifyDataSetChanged();
			if (isUp) {
				// Going up ignores path and trims the last segment of the stored path.
				currenAbsolutePath = currenAbsolutePath.substring(0,
						currenAbsolutePath.lastIndexOf("/"));
			} else {
				currenAbsolutePath += "/" + path;
			}
			// Entering "/" from an empty path gives "//", which this trims to "/".
			if (currenAbsolutePath.startsWith("//")) {
				currenAbsolutePath = currenAbsolutePath.substring(1);
			}
			// The title uses the server's own view of the current directory rather than
			// currenAbsolutePath.
			folderName.setText(ftpClient.currentDirectory() + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-lists the current FTP directory without moving, used after deletions.
	 */
	public void changeFtpData() {
		try {
			FTPFile[] remoteContents = ftpClient.list();
			List<FTPFile> temp = new ArrayList<FTPFile>();
			for (FTPFile file : remoteContents) {
				if (".".equals(file.getName()) || "..".equals(file.getName())) {
					continue;
				}
				temp.add(file);
			}
			ftpContentsAdapter.setDataSet(temp);
			ftpContentsAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Walks the records returned for a null path and deletes each one whose local file is missing.
	 */
	public void refreshDB() {
		List<ServerFile> list = serverDBUtil.queryByLocalPath(null);
		for (ServerFile serverFile : list) {
			File file = new File(serverFile.getLocalPath());
			if (!file.exists()) {
				serverDBUtil.deleteByLocalPath(serverFile.getLocalPath());
			}
		}
	}
	
	/**
	 * Queues an upload for each workspace file whose database record's server modification time is
	 * older than the file's lastModified; with a stored 1000 and a local 2000, the file is
	 * uploaded to the recorded server path.
	 */
	public void syncFile() {
		File workSpace = new File(com.lanrefen.airshare.tools.Util.getSDCardPath()
				+ Constants.workSpace);
		// A local folder object with the same path as the workSpace field.
		File[] childFiles = workSpace.listFiles();
		List<ServerFile> list = serverDBUtil.queryByLocalPath(null);
		for (ServerFile serverFile : list) {
			System.out.println("path : " + serverFile.getLocalPath()
					+ " modification"
					+ serverFile.getModificationOnServer()
					+ " server Path : " + serverFile.getServerPath());
		}
		// Only the first record for each local path is compared.
		for (File file : childFiles) {
			list = serverDBUtil.queryByLocalPath(file.getAbsolutePath());
			System.out.println("size : "
					+ list.size()
					+ " path : "
					+ file.getAbsolutePath()
					+ " modification : "
					+ file.lastModified());
			// Files without a record are skipped; syncing only refreshes files that already came
			// from the server.
			if (list.size() != 0) {
				// upload local files changed since the last server modification
				if (Long.parseLong(list.get(0).getModificationOnServer()) < new File(
						file.getAbsolutePath()).lastModified()) {
					DownAndUpLoadInfo info = new DownAndUpLoadInfo(
							file.getName(), file.length(), Constants.TYPE_UPLOAD,
							list.get(0).getServerPath(),
							file.getAbsolutePath(), null);
					// Each matching file is handed to ftpUtil and the transfer is prepared at
					// once.
					ftpUtil.setFile(info);
					ftpUtil.preTransFile();
				}
			}
		}
		// The progress screen opens even when nothing was queued.
		com.lanrefen.airshare.tools.Util.showDownAndUploadProgress(this);
	}

	/**
	 * Returns to the category screen and restores the contents-screen widgets to their defaults
	 * for the next entry. The null checks cover the case where the contents screen has never been
	 * built.
	 */
	public void showDataShare() {
		
		initCategoriesView();
		isInDocument = false;
		if (sync!=null) {
			sync.setText(R.string.sync);
			sync.setVisibility(View.GONE);
		}
		if (mPullToRefreshViewList!=null) {
			mPullToRefreshViewList.setVisibility(View.VISIBLE);
		}
		if (mPullToRefreshView!=null) {
			mPullToRefreshView.setVisibility(View.GONE);
		}
		
		showViewType = Type.showCategoriesView;
	}
	
	public void showDataUpload() {
		initUploadView();
		showViewType = Type.showUploadView;
	}

	/**
	 * Tries up to five logins on a background thread and stops at the first connected client;
	 * ftpClient is assigned from that thread.
	 */
	public void loginFtp() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 5; i++) {
					login();
					if (ftpClient == null || !ftpClient.isConnected()) {
						continue;
					}
					break;
				}
			}
		}).start();
	}

	/**
	 * On failure the exception is printed and ftpClient keeps its previous value.
	 */
	public void login() {
		try {
			System.out.println("logining ftp-----------------------");
			ftpClient = ftpUtil.login1(Util.info.getIp(), Constants.ftpPort, Constants.userName,
					Constants.pwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles one step back, depending on the contents mode.
	 */
	public void toUp() {
		switch (contentsListType) {
		case 0:
			// In DLNA mode canDown marks grid selection mode: the first back press leaves
			// selection mode and restores the "edit" label, and a later one leaves the screen.
			if (canDown) {
				canDown = false;
				imageGridAdapter.clearDownList();
				imageGridAdapter.notifyDataSetChanged();
				sync.setText(R.string.edit);
			} else {
				showDataShare();
			}
			break;
		case 1:
			if (ftpClient != null && ftpClient.isConnected()) {
				try {
					// At the FTP root, going up leaves the browser; this break exits the switch.
					if (ftpClient.currentDirectory().equals("/")) {
						currenAbsolutePath = "";
						showDataShare();
						break;
					}
				} catch (Exception e) {
					// If reading the current directory throws, the connection is treated as lost:
					// leave to the categories, log in again in the background, then continue to
					// the step-up attempt below, which only prints its failure.
					currenAbsolutePath = "";
					showDataShare();
					loginFtp();
				}
				try {
					// After stepping up, the server's new directory is listed and the stored path
					// is trimmed by one segment.
					ftpClient.changeDirectoryUp();
					changeFtpData(ftpClient.currentDirectory(), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				currenAbsolutePath = "";
				showDataShare();
				loginFtp();
			}
			break;
		case 2:
			showDataShare();
			break;
		}
	}

	/**
	 * Message codes: 0 login done, 1 and 3 retry login, 4 play progress, 5 play status, 7 reset
	 * the exit flag, 8 image page done, 9 list page done (msg.obj holds the page's items, none
	 * when loading failed).
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		// Runs on the thread that created this Handler, which here is the UI thread, so adapters
		// and views can be touched directly.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// ftp client login success
			case 0:
				// Picks up the client that ftpUtil now holds.
				ftpClient = ftpUtil.getFtpClient();
				break;
			case 1:// ftp login fail
				loginFtp();
				break;
			case 3:
				loginFtp();
				break;
			// playingProgress
			case 4:
				// The seek bar is only bound once initContentsView has run, which is when
				// showViewType becomes showContentsListView.
				if (showViewType == Type.showContentsListView) {
					playingProgress.setProgress(msg.getData().getInt(
							"currenPosition"));
				}
				break;
			// playStatus
			case 5:
				setPlayingStatus();
				break;
			case 7:
				isExit = false;
				break;
			case 8:
				// Page results arrive as msg.obj and are appended to what is already shown, then
				// the footer spinner is closed.
				imageGridAdapter.addDataSet((List<DlnaItem>) msg.obj);
				imageGridAdapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case 9:
				if (dlnaContentsAdapter != null) {
					dlnaContentsAdapter.addDataSet((List<DlnaItem>) msg.obj);
					dlnaContentsAdapter.notifyDataSetChanged();
				}
				mPullToRefreshViewList.onFooterRefreshComplete();
				break;
			default:
				break;
			}
			// Returning false also lets Handler.handleMessage run, which does nothing for a plain
			// Handler.
			return false;
		}
	});

	/**
	 * Click listener that takes the same one-level-back step as the back key in the contents view.
	 */
	class listHeaderListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			toUp();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the category screen needs two presses within two seconds to finish; message 7,
		// sent with a 2000 ms delay, disarms the first press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (showViewType == Type.showCategoriesView) {
				if (!isExit) {
					isExit = true;
					Toast.makeText(getApplicationContext(),
							R.string.press_exit, Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessageDelayed(7, 2000);
				} else {
					finish();
				}
			} else if (showViewType == Type.showUploadView) {
				// The upload screen always returns straight to the categories.
				showDataShare();
			} else {
				// The contents screen delegates to toUp, which may go up one FTP folder instead of
				// leaving.
				toUp();
			}
		}
		// Returns false for every key, including back.
		return false;
	}

	/**
	 * Opens the image viewer at uri and passes along every image entry from the current view,
	 * chosen by MIME type. In FTP mode the list stays empty.
	 */
	public void showImage(String uri) {
		Intent intent = new Intent(this, ImageShowActivity.class);
		intent.putExtra("url", uri);
		ArrayList<String> urls = new ArrayList<String>();
		String mimeType = null;
		if (contentsListType == 0) {
			// For server content, the viewer also gets the next page index.
			intent.putExtra("pageNum", pageNum);
			List<DlnaItem> data;
			// Unpaged servers put images in the list adapter; paged ones use the image grid.
			if (unpaged) {
				data = dlnaContentsAdapter.getDataSet();
			} else {
				data =imageGridAdapter.getDataSet();
			}
			// Entries whose MIME type is unknown (null) or not an image are skipped.
			for (DlnaItem entry : data) {
				mimeType = com.lanrefen.airshare.tools.Util.getMimeTypeByFileName(entry.getFileName());
				if (mimeType!=null&&mimeType.contains(FileType.imageFile)) {
					urls.add(entry.getResUrl());
				}
			}
		}else if (contentsListType==2) {
			// Local images are passed as absolute file paths rather than URLs.
			for (File file : localContentsAdapter.getDataSet()) {
				mimeType = com.lanrefen.airshare.tools.Util.getMimeTypeByFileName(file.getName());
				if (mimeType != null && mimeType.contains(FileType.imageFile)) {
					urls.add(file.getAbsolutePath());
				}
			}
		}
		intent.putStringArrayListExtra("urls", urls);
		startActivity(intent);
	}

	public void playMusic(String uri) {
		Intent intent = new Intent(this, MusicPlayerActivity.class);
		intent.putExtra("playURI", uri);
		intent.putExtra("isUriFromLocal", !uri.startsWith("http"));
		startActivity(intent);
	}

	/**
	 * Refreshes the status bar from the player service, but only while the contents screen's
	 * widgets are bound.
	 */
	public void setPlayingStatus() {
		MediaPlayerService player = MediaPlayerService.getInstance();
		if (showViewType == Type.showContentsListView && player != null) {
			playingProgress.setMax(player.getDuration());
			// The button shows play_selector while playing and pause_selector otherwise.
			play.setBackgroundResource(player.isPlaying() ? R.drawable.play_selector
					: R.drawable.pause_selector);
			// Local tracks use album art from the music bean's ids, falling back to the default
			// picture and the list name; remote tracks show the server item's file name.
			if (player.isUriFromLocal()) {
				MusicBean bean = com.lanrefen.airshare.tools.Util.getMusicBean(this,
						player);
				if (bean != null) {
					setAlbumBitmap(Long.parseLong(bean.getId()),
							Long.parseLong(bean.getAlbum_id()));
					playingMusicName.setText(bean.getName());
				} else {
					albumMini.setImageResource(R.drawable.album_picture);
					playingMusicName.setText(player.getLocalMusics()
							.get(player.getPosition()).getName());
				}
			} else {
				albumMini.setImageResource(R.drawable.album_picture);
				DlnaItem item = player.getContents().get(
						player.getServerContentPosition());
				playingMusicName.setText(item.getFileName());
			}
		}
	}

	/**
	 * Deletes every selected remote path using ftpUtil's client, clears the selection, and
	 * re-lists the folder. If a delete throws, the rest are skipped and the selection is kept.
	 */
	public void batchDelete() {
		try {
			List<String> remotePathList = ftpContentsAdapter.getSelectedList();
			if (ftpContentsAdapter == null || remotePathList.size() == 0) {
				return;
			}
			for (String string : remotePathList) {
				FTPFileOperateUtil.removeFTPFile(ftpUtil.getFtpClient(),
						string, false);
			}
			ftpContentsAdapter.setSelectedList(new ArrayList<String>());
			changeFtpData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The player's handler is pointed at this activity again on every resume, and the bar is
	 * refreshed.
	 */
	@Override
	protected void onResume() {
		MediaPlayerService player = MediaPlayerService.getInstance();
		if (player != null) {
			player.setHandler(handler);
			setPlayingStatus();
		}
		super.onResume();
	}

	/**
	 * The old bitmap is recycled before a new one is loaded, so only one artwork bitmap is held at
	 * a time.
	 */
	public void setAlbumBitmap(long media_id, long album_id) {
		if (albumBitmap != null) {
			albumBitmap.recycle();
			albumBitmap = null;
		}
		albumBitmap = ImageUtil.getArtwork(this, media_id, album_id, true);
		if (albumBitmap != null) {
			albumMini.setImageBitmap(albumBitmap);
		} else {
			albumMini.setImageResource(R.drawable.album_picture);
		}
	}
	/**
	 * True when the server reports an empty version; it chooses whole-list fetching over paging in
	 * changeDLNAData, the footer listeners and showImage.
	 */
	private boolean unpaged;
	/**
	 * Registered in initData and removed in onDestroy; handles the server-address and list-refresh
	 * broadcasts.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(com.lanrefen.airmboiutils.base.Constants.ON_GET_SERVER_IP)) {
				// Paging mode is decided once the server address is known, and the FTP login
				// starts right after.
				unpaged = "".equals(Util.info.getVersion());
				loginFtp();
			}else if (action.equals(com.lanrefen.airmboiutils.base.Constants.REFRESH_LISTVIEW)) {
				// Expects refresh() to have created asynRefreshListView and a DLNA list adapter to
				// be in place.
				List<DlnaItem> list=asynRefreshListView.getList();
				// Only a non-null result replaces the list contents; otherwise the current entries
				// stay.
				if (list!=null) {
					dlnaContentsAdapter.setDataSet(asynRefreshListView.getList());
					dlnaContentsAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Loads the item's content in a background task, passing true and a limit of 10*1024*1024,
	 * i.e. 10,485,760.
	 */
	public void togoDocument(DlnaItem dlnaItem) {
		AsynLoadContent asynLoadContent=new AsynLoadContent(this,true,10*1024*1024);
		asynLoadContent.execute(dlnaItem);
	}
	
	/**
	 * getters and setters
	 */
	public int getContentsListType() {
		return contentsListType;
	}

	public void setContentsListType(int contentsListType) {
		this.contentsListType = contentsListType;
	}

	public String getCurrenAbsolutePath() {
		return currenAbsolutePath;
	}

	public void setCurrenAbsolutePath(String currenAbsolutePath) {
		this.currenAbsolutePath = currenAbsolutePath;
	}

	public boolean isInDocument() {
		return isInDocument;
	}

	public void setInDocument(boolean isInDocument) {
		this.isInDocument = isInDocument;
	}

	public boolean isCanDown() {
		return canDown;
	}

	public void setCanDown(boolean canDown) {
		this.canDown = canDown;
	}

	public String getCategoryItem() {
		return categoryItem;
	}

	public void setCategoryItem(String categoryItem) {
		this.categoryItem = categoryItem;
	}

	public ImageGridAdapter getImageGridAdapter() {
		return imageGridAdapter;
	}

	public void setImageGridAdapter(ImageGridAdapter imageGridAdapter) {
		this.imageGridAdapter = imageGridAdapter;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is "about" and id 1 is "exit"; onOptionsItemSelected switches on these ids.
		menu.add(0, 0, 0, R.string.about);
		menu.add(0, 1, 1, R.string.exit);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Shows the version dialog with the launcher icon.
			Util.showVersion(this, "AirShare", R.drawable.ic_launcher);
			break;
		case 1:
			finish();
			break;
		}
		return false;
	}
}
