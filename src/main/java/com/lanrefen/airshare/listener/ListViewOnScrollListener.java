package com.lanrefen.airshare.listener;

import android.widget.AbsListView;

import com.lanrefen.airshare.custom.adapter.MyBaseAdapter;

/**
 * Rows load their pictures only while the list stands still; stopping refreshes the visible rows.
 */
public class ListViewOnScrollListener implements AbsListView.OnScrollListener {
	private MyBaseAdapter adapter;

	public ListViewOnScrollListener(MyBaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			adapter.setShouldLoad(true);
			adapter.notifyDataSetChanged();
		} else {
			adapter.setShouldLoad(false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
