/*
 * Fills a grid of DLNA images: each cell starts an AsynLoadImage for the item's URL when the
 * shouldLoad flag allows, otherwise it shows a placeholder icon, and it always shows the file
 * name. A separate downlist marks items, and a cell's overlay is visible exactly when its item is
 * in that list. Membership uses List.contains, so it depends on DlnaItem equality. None of the
 * data or mark methods call notifyDataSetChanged, so the caller must call it for visible cells to
 * update.
 */
package com.lanrefen.airshare.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrefen.airmboiutils.base.DlnaItem;
import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.listener.AsynLoadImage;
import com.lanrefen.airshare.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends MyBaseAdapter {

    private List<DlnaItem> dataSet;
    private LayoutInflater mInflater;
    private GridHolder holder;
    private Context context;
    /**
     * Marked items; getView shows the overlay for any item this list contains.
     */
    private List<DlnaItem> downlist;

    public ImageGridAdapter(List<DlnaItem> fs, final Context context) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dataSet = fs;
        downlist = new ArrayList<DlnaItem>();
        this.context = context;
    }

    public List<DlnaItem> getDataSet() {
        return dataSet;
    }

    public void setDataSet(List<DlnaItem> dataSet) {
        this.dataSet = dataSet;
    }

    /**
     * Appends in place, creating an empty list first if none was set; a null argument is ignored.
     */
    public void addDataSet(List<DlnaItem> fs) {
        if (dataSet == null) {
            dataSet = new ArrayList<DlnaItem>();
        }
        if (fs != null) {
            dataSet.addAll(fs);
        }
    }

    public List<DlnaItem> getDownlist() {
        return downlist;
    }

    public void setDownlist(List<DlnaItem> downlist) {
        this.downlist = downlist;
    }

    /**
     * Duplicates are allowed, so an item added twice stays marked until it has been removed twice.
     */
    public void addDownItem(DlnaItem item) {
        downlist.add(item);
    }

    /**
     * Removes only the first equal entry; an item not in the list leaves it unchanged.
     */
    public void removeDownItem(DlnaItem item) {
        downlist.remove(item);
    }

    public void clearDownList() {
        downlist.clear();
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public DlnaItem getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.image_item, null);
            holder = new GridHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.imageitem);
            holder.overlay = (ImageView) convertView.findViewById(R.id.overlay);
            holder.imageName = (TextView) convertView.findViewById(R.id.image_name);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        DlnaItem item = dataSet.get(position);

        if (isShouldLoad()) {
            AsynLoadImage asyn = new AsynLoadImage(context, holder.image, null, true);
            // Same URL rule as elsewhere: when isAvailableUri is false, the first "Thumbnails"
            // becomes "MediaItems", so ".../Thumbnails/3" loads ".../MediaItems/3".
            if (!Util.isAvailableUri(item.getResUrl())) {
                asyn.execute(item.getResUrl().replaceFirst("Thumbnails", "MediaItems"));
            } else {
                asyn.execute(item.getResUrl());
            }
        } else {
            holder.image.setImageResource(R.drawable.image_icon);
        }
        holder.imageName.setText(item.getFileName());
        // Visibility is set both ways because a recycled cell may still show the overlay of the
        // item it held before.
        if (downlist.contains(item)) {
            holder.overlay.setVisibility(View.VISIBLE);
        } else {
            holder.overlay.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class GridHolder {
        ImageView image;
        TextView imageName;
        ImageView overlay;
    }
}
