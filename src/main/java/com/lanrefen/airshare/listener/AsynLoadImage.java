/*
 * Runs in three steps: onPreExecute shows the progress bar, doInBackground fetches, and
 * onPostExecute shows the result. With two different URLs, doInBackground first fetches the first
 * one and passes it through publishProgress. onProgressUpdate shows it on the UI thread while the
 * last URL loads. Any failure gives the placeholder icon.
 */
package com.lanrefen.airshare.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.tools.BitmapCache;

/**
 * Loads a picture into an image view through BitmapCache. Given two URLs, the first, the
 * thumbnail already cached beside the list, shows while the second, the full image, loads.
 */
public class AsynLoadImage extends AsyncTask<String, Bitmap, Bitmap> {
	private Context context;
	private ImageView imageView;
	private ProgressBar progressBar;
	private boolean isThumbnail;

	public AsynLoadImage(Context context, ImageView imageView, ProgressBar progressBar, boolean isThumbnail) {
		this.context = context;
		this.imageView = imageView;
		this.progressBar = progressBar;
		this.isThumbnail = isThumbnail;
	}

	@Override
	protected void onPreExecute() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			// Equal URLs skip the preview, so the same picture is not fetched twice.
			if (urls.length > 1 && !urls[0].equals(urls[1])) {
				publishProgress(BitmapCache.getInstance().getBitmap(context, urls[0], isThumbnail, true));
			}
			// With a single URL this is urls[0].
			return BitmapCache.getInstance().getBitmap(context, urls[urls.length - 1], isThumbnail, false);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Bitmap... previews) {
		// A missing preview leaves the view as it was until the final image arrives.
		if (previews[0] != null) {
			imageView.setImageBitmap(previews[0]);
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.image_icon);
		}
	}
}
