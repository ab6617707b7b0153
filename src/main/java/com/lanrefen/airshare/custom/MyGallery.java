package com.lanrefen.airshare.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * The viewer's gallery: one finger swipes between pictures, two fingers pinch the shown one.
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {
	private float beforeLength;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return super.onTouchEvent(event);
		}
		float length = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && beforeLength > 0
				&& getSelectedView() instanceof MyImageView) {
			((MyImageView) getSelectedView()).zoom(length / beforeLength);
		}
		beforeLength = length;
		return true;
	}

	/**
	 * After a data change the adapter hands back the views it keeps, which the Gallery then still
	 * holds as unused: one that is a child again stays attached.
	 */
	@Override
	protected void removeDetachedView(View child, boolean animate) {
		if (child.getParent() != this) {
			super.removeDetachedView(child, animate);
		}
	}
}
