/*
 * Loads images from local paths or http URLs as Bitmaps, keeping them in a process-wide map of
 * soft references keyed by URL plus the thumbnail flag. A miss in getBitmap goes through
 * createBitmap, which decodes the source twice (bounds, then pixels) and, for remote addresses,
 * reads through downCache so each URL is fetched to a file on the SD card once. Entries whose
 * bitmaps the collector cleared are found through the shared reference queue and dropped before
 * each insert.
 */
package com.lanrefen.airshare.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.base.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

public class BitmapCache {
	private static BitmapCache cache;
	/**
	 * Values are soft references, so a present key can still yield null from get().
	 */
	private Hashtable<String, BitmapRef> bitmapRefs;
	/**
	 * The collector enqueues each BitmapRef here once its bitmap is cleared; cleanCache drains it.
	 */
	private ReferenceQueue<Bitmap> q;

	private BitmapCache() {
		bitmapRefs = new Hashtable<String, BitmapRef>();
		q = new ReferenceQueue<Bitmap>();
	}

	public static BitmapCache getInstance() {
		if (cache == null) {
			cache = new BitmapCache();
		}
		return cache;
	}

	/**
	 * Stale entries are purged first so the map does not keep keys for collected bitmaps.
	 */
	private void addCacheBitmap(Bitmap bmp, String key) {
		cleanCache();
		BitmapRef ref = new BitmapRef(bmp, q, key);
		bitmapRefs.put(key, ref);
	}

	public Bitmap getBitmap(Context context, String url, boolean isThumbnail, boolean isSame) throws MalformedURLException, IOException {

		Bitmap bitmapImage = null;
		// Key is the URL with the boolean appended, e.g. "a.jpg" and true give "a.jpgtrue", so
		// full-size and thumbnail copies are cached apart.
		if (bitmapRefs.containsKey(url + isThumbnail)) {
			BitmapRef ref = bitmapRefs.get(url + isThumbnail);
			bitmapImage = ref.get();
		}
		if (bitmapImage == null) {

			if(isThumbnail) {
				// Decodes near 150 first, then crops and scales to 80x80; the larger intermediate
				// is recycled at once.
				Bitmap bitmap = createBitmap(context, url, 150, isThumbnail, isSame);
				bitmapImage = ThumbnailUtils.extractThumbnail(bitmap, 80, 80);
				if(bitmap != null) {bitmap.recycle();}
				System.gc();
	        } else {
	        	bitmapImage = createBitmap(context, url, 400, isThumbnail, isSame);
	        }
			
			// Runs on both paths, so the fresh bitmap replaces any cleared entry under the same
			// key.
			addCacheBitmap(bitmapImage, url + isThumbnail);
		}
		return bitmapImage;
	}
	
	private Bitmap createBitmap(Context context, String url, int size, boolean isThumbnail, boolean isSame) throws MalformedURLException, FileNotFoundException, IOException{
		Bitmap bitmap;
		InputStream in;
		
		// The prefix check also matches "https" addresses.
		if(url.startsWith("http")) {
			in = downCache(url, isThumbnail, isSame);
		} else {
			in = new FileInputStream(url);
		}

        if(in == null) {
			// With no stream the bundled image_icon resource is returned instead.
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_icon);
		} else {
			// First pass reads only the bounds to pick a sample size
	    	BitmapFactory.Options o = new BitmapFactory.Options();
			o.inSampleSize = 1;
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, o);
			
			// The bounds pass filled the source width and height in o, which
			// ImageUtil.computeSampleSize uses with the target size (150 or 400).
			o.inSampleSize = ImageUtil.computeSampleSize(o, size);
	    	o.inJustDecodeBounds = false;
			o.inDither = false;
			o.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    	// The bounds pass consumed the stream, so it is closed and reopened for the real
	    	// decode.
	    	if(in != null)in.close();
	    	
	    	if(url.startsWith("http")) {
				in = downCache(url, isThumbnail, isSame);
			} else {
				in = new FileInputStream(url);
			}
	    	bitmap = BitmapFactory.decodeStream(in, null, o);
			if(in != null)in.close();
		}
		
		return bitmap;
	}
	
	public File getDownFile(String address, boolean isThumbnail, boolean isSame) {
		String filename = address.substring(address.lastIndexOf("/") + 1);
		
		String sdcard;
		// isSame forces the thumbnail directory whatever isThumbnail says.
		if(isSame) {
			sdcard = Constants.thumbnailCacheSpace;
		} else {
			if(isThumbnail) {
				sdcard = Constants.thumbnailCacheSpace;
			} else {
				sdcard = Constants.cacheSpace;
			}
		}
		
		return new File(Util.getSDCardPath() + sdcard + filename);
	}
	
	public InputStream downCache(String address, boolean isThumbnail, boolean isSame) throws IOException {

		File toCacheFile = getDownFile(address, isThumbnail, isSame);

		// A file already on disk is reused with no network access.
		if(!toCacheFile.exists()) {
			URL url = new URL(address);
			URLConnection conn = url.openConnection();
			// Five-second connect timeout.
			conn.setConnectTimeout(5 * 1000);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(toCacheFile);
			
			byte[] cache = new byte[50 * 1024];
	        int temp = -1;
	        try {
	        	while((temp = in.read(cache)) != -1) {
	        		out.write(cache, 0, temp);
	        	}
	        } catch (IOException e) {
	        	// A broken download leaves no file behind, so the next call fetches it again.
	        	in.close();
	        	out.close();
	        	toCacheFile.delete();
	        	throw e;
	        }
	        
	        if(in != null) { in.close(); }
	        if(out != null) { out.close(); }
		}
		
		// The caller owns and must close the returned stream.
		return new FileInputStream(toCacheFile);
	}
	
	private void cleanCache() {
		BitmapRef ref = null;
		// Each polled reference belongs to a bitmap already collected; its key is carried in the
		// reference itself.
		while ((ref = (BitmapRef) q.poll()) != null) {
			bitmapRefs.remove(ref._key);
		}
	}
	public void clearCache() {
		cleanCache();
		// Drops every entry, live or not, then asks the VM to collect and finalize.
		bitmapRefs.clear();
		System.gc();
		System.runFinalization();
	}

	/**
	 * Holds the key so cleanCache can find the map entry after the bitmap is gone.
	 */
	private class BitmapRef extends SoftReference<Bitmap> {
		private String _key = "";

		public BitmapRef(Bitmap bmp, ReferenceQueue<Bitmap> q, String key) {
			super(bmp, q);
			_key = key;
		}
	}
}
