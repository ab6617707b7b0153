package com.lanrefen.airshare.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;

public class ImageUtil {

	/**
	 * The power of two that brings the larger side of the image down to about size.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int size) {
		int larger = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (larger / (sampleSize * 2) >= size) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * The album art of a song from the media store, or null when it has none. A small picture is
	 * decoded at about 300 px.
	 */
	public static Bitmap getArtwork(Context context, long songId, long albumId, boolean small) {
		Uri uri = albumId >= 0 ? Uri.parse("content://media/external/audio/albumart/" + albumId)
				: Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
		try {
			ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
			if (pfd == null) {
				return null;
			}
			FileDescriptor fd = pfd.getFileDescriptor();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd, null, options);
			options.inSampleSize = small ? computeSampleSize(options, 300) : 1;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
			pfd.close();
			return bitmap;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}
}
