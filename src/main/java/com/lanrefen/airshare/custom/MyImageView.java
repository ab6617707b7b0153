package com.lanrefen.airshare.custom;

import android.content.Context;
import android.widget.ImageView;

/**
 * One picture of the viewer, zoomed on its own between its fitted size and four times that.
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	/**
	 * Multiplies the current zoom by factor.
	 */
	public void zoom(float factor) {
		float scale = Math.max(1f, Math.min(4f, getScaleX() * factor));
		setScaleX(scale);
		setScaleY(scale);
	}
}
