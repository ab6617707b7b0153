/*
 * Full-screen gallery that shows one image from a list of URLs or paths passed in the launch
 * extras, starting at the item that matches "url". Each time an item is selected, the zoom fields
 * are reset and an AsynLoadImage task is started for that item's view. The source it loads from
 * depends on whether the item is http, already cached on the SD card, or unpaged. Selecting the
 * last item of a list whose size is a multiple of 60 fetches the next page on a worker thread, and
 * the handler appends that page to the adapter on the main thread.
 */
package com.lanrefen.airshare.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.lanrefen.airmboiutils.utils.Util;
import com.lanrefen.airshare.base.Constants;
import com.lanrefen.airshare.custom.MyGallery;
import com.lanrefen.airshare.custom.MyImageView;
import com.lanrefen.airshare.custom.adapter.GalleryAdapter;
import com.lanrefen.airshare.listener.AsynLoadImage;

import java.io.File;
import java.util.List;

public class ImageShowActivity extends Activity {
	static public int screenWidth;
	static public int screenHeight;
	private GalleryAdapter adapter;
	private List<String> urls;
	private String url;
	private int position = 0;
	private MyGallery gallery;
	private ProgressBar waiting;
	float beforeLength = 0.0f;// 两触点距离
	float afterLength = 0.0f;// 两触点距离
	boolean isScale = false;
	float currentScale = 1;
	private boolean unpaged;
	/**
	 * -1 means no "pageNum" extra was given, which turns next-page loading off.
	 */
	private int pageNum = -1;
	/**
	 * Set before the worker thread starts and cleared by the handler, so only one page request
	 * runs at a time.
	 */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	void init() {
		setContentView(R.layout.activity_show_image);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			this.finish();
			return;
		}
		// unpaged is true when the reported version equals the empty string. It makes every http item
		// load straight from its URL and stops next-page loading.
		unpaged = "".equals(Util.info.getVersion());
		url = bundle.getString("url");
		pageNum = bundle.getInt("pageNum", -1);
		urls = bundle.getStringArrayList("urls");
		position = urls.indexOf(url);
		waiting = (ProgressBar) findViewById(R.id.waiting);
		gallery = (MyGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		adapter = new GalleryAdapter(this, urls);
		gallery.setAdapter(adapter);
		gallery.setSelection(position);
		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				currentScale = 1;
				isScale = false;
				beforeLength = 0.0f;// 两触点距离
				afterLength = 0.0f;// 两触点距离
				String url = urls.get(position);
				// The last item must be showing and the count must be a whole number of 60-item
				// pages. For example, 120 items at position 119 loads a page, while 130 items
				// never load because 130 % 60 is 10.
				if (!unpaged && position == (adapter.getCount() - 1) && adapter.getCount() % 60 == 0) {
					loadNextPage();
				}
				if (url.startsWith("http")) {
					// The cache file name is the text after the last slash, so
					// ".../Thumbnails/a.jpg" maps to a.jpg under the cache folder.
					File f = new File(com.lanrefen.airshare.tools.Util.getSDCardPath() + Constants.cacheSpace + url.substring(url.lastIndexOf("/") + 1));
					if (unpaged) {
						AsynLoadImage asyn = new AsynLoadImage(ImageShowActivity.this, (MyImageView) view, waiting, false);
						asyn.execute(new String[] { url, url });
					} else if (!f.exists()) {
						if (!com.lanrefen.airshare.tools.Util.isAvailableUri(url)) {
							AsynLoadImage asyn = new AsynLoadImage(ImageShowActivity.this, (MyImageView) view, waiting, false);
							// replaceFirst changes only the first "Thumbnails" in the URL. When
							// isAvailableUri is false both arguments are this rewritten URL;
							// otherwise the original URL goes first.
							String uri = url.replaceFirst("Thumbnails", "MediaItems");
							asyn.execute(new String[] { uri, uri });
						} else {
							AsynLoadImage asyn = new AsynLoadImage(ImageShowActivity.this, (MyImageView) view, waiting, false);
							String uri = url.replaceFirst("Thumbnails", "MediaItems");
							asyn.execute(new String[] { url, uri });
						}

					} else {
						// The progress bar is passed only on the network branches; cached and
						// non-http items load with null instead.
						AsynLoadImage asyn = new AsynLoadImage(ImageShowActivity.this, (MyImageView) view, null, false);
						String uri = url.replaceFirst("Thumbnails", "MediaItems");
						asyn.execute(new String[] { uri, uri });
					}
				} else {
					AsynLoadImage asyn = new AsynLoadImage(ImageShowActivity.this, (MyImageView) view, null, false);
					asyn.execute(new String[] { url, url });

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Does nothing unless "pageNum" was supplied, or while a page is loading. pageNum advances
	 * only after a page parses; a failure is printed and leaves it unchanged.
	 */
	public void loadNextPage() {
		if (pageNum != -1 && !loading) {
			loading = true;
			new Thread(new Runnable() {
				public void run() {
					try {
						List<String> list = com.lanrefen.airshare.tools.Util.parseHtmlByUrl1(Constants.TAG
								+ com.lanrefen.airmboiutils.utils.Util.info.getIp() + Constants.THUMBNAIL_CATEGORY + pageNum);
						pageNum++;
						// The page is appended on the main thread, where the gallery reads the list.
						handler.obtainMessage(0, list).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				}

			}).start();
		}

	}

	/**
	 * Built in a field initializer, so it is bound to the main thread where the activity is
	 * created. A null obj from a failed fetch still clears loading and refreshes the adapter.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				loading = false;
				if (msg.obj != null) {
					adapter.addDataSet((List<String>) msg.obj);
				}
				adapter.notifyDataSetChanged();
			}
			return false;
		}
	});

}
