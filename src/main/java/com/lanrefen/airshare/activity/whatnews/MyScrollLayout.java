/*
 * Lays its children out in a row, each placed one layout-width apart, and pages between them with
 * a horizontal swipe. Touches start in onInterceptTouchEvent, which hands a gesture to
 * onTouchEvent only once it moves sideways. On release, onTouchEvent calls snapToScreen, which
 * stores currentScreen for onLayout and tells the listener.
 */
package com.lanrefen.airshare.activity.whatnews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The guide's pages side by side, one screen wide each; a swipe of a quarter screen turns the
 * page, and OnViewChangeListener hears which page is shown.
 */
public class MyScrollLayout extends ViewGroup {
	private int currentScreen;
	private float downX;
	private int touchSlop;
	private OnViewChangeListener onViewChangeListener;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Distance in pixels a finger may drift before a move counts as a swipe and not a tap.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Keeps the shown page after a relayout: page 2 at width 1080 scrolls to x 2160.
		scrollTo(currentScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Recorded here too, because onTouchEvent never sees the DOWN when a child takes it.
			downX = event.getX();
		}
		return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX;
			// With width 1080 the threshold is 270: a release at dx -300 goes to the next page, at
			// dx -200 nothing happens.
			if (dx < -getWidth() / 4f) {
				snapToScreen(currentScreen + 1);
			} else if (dx > getWidth() / 4f) {
				snapToScreen(currentScreen - 1);
			}
		}
		return true;
	}

	public void snapToScreen(int screen) {
		// Clamped to the pages that exist: from page 0, asking for -1 stays at 0. With no children
		// the bound is -1, so the result is 0.
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		scrollTo(currentScreen * getWidth(), 0);
		if (onViewChangeListener != null) {
			onViewChangeListener.OnViewChange(currentScreen);
		}
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		onViewChangeListener = listener;
	}
}
