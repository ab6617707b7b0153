/*
 * Binds DLNA items to rows that show the file name and an icon chosen from the MIME type guessed
 * from that name. When the shouldLoad flag inherited from MyBaseAdapter is set, image rows start
 * an AsynLoadImage on the item's resource URL; otherwise they get a placeholder. The item list is
 * a static field, so every instance shares one list, and constructing a new adapter replaces what
 * earlier ones show. The static getMusics reads that shared list, so it needs a constructor or
 * setDataSet call to have run first.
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
import com.lanrefen.airshare.base.FileType;
import com.lanrefen.airshare.listener.AsynLoadImage;
import com.lanrefen.airshare.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class DlnaContentsAdapter extends MyBaseAdapter {

    /**
     * Static and shared by all instances: the constructor, setDataSet and addDataSet on any
     * instance change what every instance's getView and getMusics see.
     */
    private static List<DlnaItem> dataSet;
    private LayoutInflater mInflater;
    private GridHolder holder;
    private Context context;

    public DlnaContentsAdapter(ArrayList<DlnaItem> fs, final Context context) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dataSet = fs;
        this.context = context;
    }

    /**
     * Appends to the current list in place, first creating an empty list if none was set; a null
     * argument adds nothing. It does not call notifyDataSetChanged, so a visible list only redraws
     * once the caller does.
     */
    public void addDataSet(List<DlnaItem> fs) {
        if (dataSet == null) {
            dataSet = new ArrayList<DlnaItem>();
        }
        if (fs != null) {
            dataSet.addAll(fs);
        }
    }

    public List<DlnaItem> getDataSet() {
        return dataSet;
    }

    public void setDataSet(List<DlnaItem> dataSet) {
        DlnaContentsAdapter.dataSet = dataSet;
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
        // A recycled row carries its GridHolder as its tag, so the child views are looked up only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ftp_contents_item, null);
            holder = new GridHolder();
            holder.fileImage = (ImageView) convertView.findViewById(R.id.ftpfile_image);
            holder.fileName = (TextView) convertView.findViewById(R.id.ftpfile_text);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        final DlnaItem item = dataSet.get(position);
        holder.fileName.setText(item.getFileName());

        // Now setting the appropriate icon for the type of file this item represents
        String mimeType = Util.getMimeTypeByFileName(item.getFileName());
        if (mimeType != null && mimeType.contains(FileType.imageFile)) {
            // When loading is switched off, a fixed image icon stands in for the thumbnail.
            if (isShouldLoad()) {
                AsynLoadImage asyn = new AsynLoadImage(context, holder.fileImage, null, true);
                // If isAvailableUri rejects the URL, the first "Thumbnails" in it is swapped for
                // "MediaItems" before loading, so ".../Thumbnails/7" is fetched as
                // ".../MediaItems/7"; otherwise the URL is used unchanged.
                if (!Util.isAvailableUri(item.getResUrl())) {
                    asyn.execute(item.getResUrl().replaceFirst("Thumbnails", "MediaItems"));
                } else {
                    asyn.execute(item.getResUrl());
                }
            } else {
                holder.fileImage.setImageResource(R.drawable.image_icon);
            }
        } else if (mimeType != null && mimeType.contains(FileType.audioFile)) {
            holder.fileImage.setImageResource(R.drawable.audio_icon);
        } else if (mimeType != null && mimeType.contains(FileType.videoFile)) {
            holder.fileImage.setImageResource(R.drawable.video_icon);
        } else if (mimeType.contains(FileType.txtFile) || mimeType.contains("application/pdf") || mimeType.contains("application/vnd.ms-powerpoint")
                || mimeType.contains("application/vnd.ms-works") || mimeType.contains(FileType.wordFile)) {
            holder.fileImage.setImageResource(R.drawable.text_icon);
        } else {
            holder.fileImage.setImageResource(R.drawable.unrecognized);
        }
        return convertView;
    }

    private static class GridHolder {
        ImageView fileImage;
        TextView fileName;
    }

    /**
     * Returns a new list holding, in their current order, the shared items whose guessed MIME type
     * contains the audio type string; the shared list itself is left unchanged.
     */
    public static List<DlnaItem> getMusics() {

        List<DlnaItem> musicList = new ArrayList<DlnaItem>();
        for (DlnaItem item : dataSet) {
            String typeString = Util.getMimeTypeByFileName(item.getFileName());
            if (typeString.contains(FileType.audioFile)) {
                musicList.add(item);
            }
        }
        return musicList;
    }
}
