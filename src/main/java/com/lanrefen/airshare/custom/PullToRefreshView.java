/*
 * The list is the single child given in the layout file. onFinishInflate puts a hidden header
 * above it and a hidden footer below it. A drag is intercepted only when it moves past the slop at
 * an end the list cannot scroll past, and the release starts the refresh. The refreshing flag then
 * blocks further pulls until the owner calls the matching complete method.
 */
package com.lanrefen.airshare.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrefen.airshare.activity.R;

/**
 * Wraps a list or grid: pulling down at its top shows the header and calls the header listener,
 * pulling up at its end shows the footer and calls the footer listener, which loads the next page.
 */
public class PullToRefreshView extends LinearLayout {
	private View header;
	private View footer;
	private AdapterView<?> adapterView;
	private float downY;
	private int touchSlop;
	private boolean refreshing;
	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the header is added at index 0, which would move the list to index 1. The
		// first child must be an AdapterView, or this cast fails.
		adapterView = (AdapterView<?>) getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		header = inflater.inflate(R.layout.refresh_header, this, false);
		footer = inflater.inflate(R.layout.refresh_footer, this, false);
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
		addView(header, 0);
		addView(footer);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = event.getY() - downY;
			// A pull is taken only toward an end the list has reached, and never while a refresh
			// runs, so ordinary scrolling still reaches the list.
			return !refreshing && ((dy > touchSlop && isAtTop()) || (dy < -touchSlop && isAtBottom()));
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && !refreshing) {
			float dy = event.getY() - downY;
			if (dy > touchSlop && isAtTop() && onHeaderRefreshListener != null) {
				// Set before the listener runs, so a second pull during the load is ignored until
				// the complete method clears it.
				refreshing = true;
				show(header, R.id.pull_to_refresh_progress, R.id.pull_to_refresh_text, R.string.pull_to_refresh_refreshing_label);
				onHeaderRefreshListener.onHeaderRefresh(this);
			} else if (dy < -touchSlop && isAtBottom() && onFooterRefreshListener != null) {
				refreshing = true;
				show(footer, R.id.pull_to_load_progress, R.id.pull_to_load_text, R.string.pull_to_refresh_footer_refreshing_label);
				onFooterRefreshListener.onFooterRefresh(this);
			}
		}
		// Taking every event keeps the MOVE and UP of a pull coming here after the DOWN.
		return true;
	}

	private void show(View bar, int progress, int text, int label) {
		bar.setVisibility(VISIBLE);
		bar.findViewById(progress).setVisibility(VISIBLE);
		((TextView) bar.findViewById(text)).setText(label);
	}

	private boolean isAtTop() {
		View first = adapterView.getChildAt(0);
		// An empty list counts as being at its top, and at its bottom too, so either pull works on
		// it.
		return first == null || (adapterView.getFirstVisiblePosition() == 0 && first.getTop() >= adapterView.getPaddingTop());
	}

	private boolean isAtBottom() {
		View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
		// True only when the adapter's last item is visible and its bottom lies within the bottom
		// padding.
		return last == null || (adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
				&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom());
	}

	/**
	 * Must follow every header refresh, or refreshing stays true and no later pull is taken.
	 */
	public void onHeaderRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		footer.setVisibility(GONE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		onFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
