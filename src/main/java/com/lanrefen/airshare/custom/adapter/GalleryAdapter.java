package com.lanrefen.airshare.custom.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lanrefen.airshare.custom.MyImageView;

import java.util.List;

/**
 * The viewer's pictures, one MyImageView each; the viewer loads the selected one. A data change
 * makes the Gallery ask for every view anew, so the views near the one asked for are kept and
 * handed back with their pictures.
 */
@SuppressWarnings("deprecation")
public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private List<String> urls;
	private SparseArray<MyImageView> views = new SparseArray<MyImageView>();

	public GalleryAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	/**
	 * Appends to the list the viewer shares with this adapter.
	 */
	public void addDataSet(List<String> list) {
		urls.addAll(list);
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public String getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			return convertView;
		}
		for (int i = views.size() - 1; i >= 0; i--) {
			if (Math.abs(views.keyAt(i) - position) > 2) {
				views.removeAt(i);
			}
		}
		MyImageView view = views.get(position);
		if (view == null) {
			view = new MyImageView(context);
			view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			views.put(position, view);
		}
		return view;
	}
}
