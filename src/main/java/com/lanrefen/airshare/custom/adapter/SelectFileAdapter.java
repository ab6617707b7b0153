/*
 * Shows local files as checkable rows with an icon, the name and a size-and-date line, and records
 * the checked files as absolute paths. Lists are ordered by name both at construction and in
 * setDataSet. Directories get a folder icon and no checkbox. Image files load a thumbnail from
 * their path when shouldLoad is set. It extends BaseAdapter directly, so it keeps its own
 * shouldLoad flag instead of MyBaseAdapter's.
 */
package com.lanrefen.airshare.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrefen.airmboiutils.utils.Util;
import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.base.FileType;
import com.lanrefen.airshare.listener.AsynLoadImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectFileAdapter extends BaseAdapter {

    private List<File> dataSet;
    private LayoutInflater mInflater;
    private ListHolder holder;
    /**
     * Starts true; when false, image rows show a fixed icon instead of starting an asynchronous
     * load.
     */
    private boolean shouldLoad = true;
    private Context context;
    /**
     * Checked files as absolute paths; it outlives row recycling and is read by getView to restore
     * each box.
     */
    private List<String> selectedList;

    public SelectFileAdapter(List<File> fs, Context context) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedList = new ArrayList<String>();
        dataSet = fs;
        this.context = context;
        Util.orderFileByName(dataSet);

    }

    public List<File> getDataSet() {
        return dataSet;
    }

    public void setDataSet(List<File> dataSet) {
        this.dataSet = dataSet;
        Util.orderFileByName(this.dataSet);

    }

    public boolean isShouldLoad() {
        return shouldLoad;
    }

    public void setShouldLoad(boolean shouldLoad) {
        this.shouldLoad = shouldLoad;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public File getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fetched before binding and declared final so the checkbox listener below captures this
        // row's file.
        final File item = dataSet.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.select_item, null);
            holder = new ListHolder();
            holder.fileImage = (ImageView) convertView.findViewById(R.id.file_image);
            holder.fileName = (TextView) convertView.findViewById(R.id.file_text);
            holder.fileInfo = (TextView) convertView.findViewById(R.id.file_info);

            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkFile);
            convertView.setTag(holder);
        } else {
            holder = (ListHolder) convertView.getTag();
        }

        holder.fileName.setText(item.getName());
        // A recycled row may have been a directory with its checkbox hidden, so visibility is
        // reset first.
        holder.checkbox.setVisibility(View.VISIBLE);

        if (item.isDirectory()) {
            holder.fileImage.setImageResource(R.drawable.folder_icon);
            holder.checkbox.setVisibility(View.GONE);
        } else {

            String mimeType = com.lanrefen.airshare.tools.Util.getMimeTypeByFileName(item.getName());
            // Now setting the appropriate icon for the type of file this item
            // represents
            if (mimeType.contains(FileType.imageFile)) {
                if (isShouldLoad()) {
                    AsynLoadImage asyn = new AsynLoadImage(context, holder.fileImage, null, true);
                    asyn.execute(item.getAbsolutePath());
                } else {
                    holder.fileImage.setImageResource(R.drawable.image_icon);
                }
            } else if (mimeType.contains(FileType.audioFile)) {
                holder.fileImage.setImageResource(R.drawable.audio_icon);
            } else if (mimeType.contains(FileType.videoFile)) {
                holder.fileImage.setImageResource(R.drawable.video_icon);
            } else if (mimeType.contains(FileType.txtFile) || mimeType.contains("application/pdf") || mimeType.contains("application/vnd.ms-powerpoint")
                            || mimeType.contains("application/vnd.ms-works") || mimeType.contains(FileType.wordFile)) {
                holder.fileImage.setImageResource(R.drawable.text_icon);
            } else {
                holder.fileImage.setImageResource(R.drawable.unrecognized);
            }
        }
        holder.fileInfo.setText(getFileInfo(item));

        // The listener is replaced before the box state is restored. A recycled checkbox still
        // holds the listener for its previous file, so restoring first would change that file's
        // entry in the selection.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Restoring a selected row's state below ticks the box again; the path is kept
                // once.
                if (isChecked) {
                    if (!selectedList.contains(item.getAbsolutePath())) {
                        selectedList.add(item.getAbsolutePath());
                    }
                } else {
                    if (selectedList.contains(item.getAbsolutePath())) {
                        selectedList.remove(item.getAbsolutePath());

                    }
                }
            }
        });
        // Because the current listener is already attached, this setChecked reaches it. It only
        // ticks paths already selected and unticks paths that are not, so the selection is left as
        // it was.
        if (selectedList.contains(item.getAbsolutePath())) {
            holder.checkbox.setChecked(true);
        } else {
            holder.checkbox.setChecked(false);
        }
        return convertView;
    }

    static class ListHolder {
        ImageView fileImage;
        TextView fileName;
        TextView fileInfo;
        CheckBox checkbox;
    }

    public List<String> getSelectedList() {
        return selectedList;
    }

    /**
     * Replaces the selection; the listener and getView read the field when they run, so later
     * binds and toggles use the new list.
     */
    public void setSelectedList(List<String> selectedList) {
        this.selectedList = selectedList;
    }

    /**
     * Always gives the formatted last-modified date; for a non-directory the formatted length
     * comes first, as "<size> , <date>".
     */
    public String getFileInfo(File file) {
        String fileinfo = com.lanrefen.airshare.tools.Util.formatDate(file.lastModified());
        String fileSize = com.lanrefen.airshare.tools.Util.sizeintTosizeM(file.length());
        if (!file.isDirectory()) {
            fileinfo = fileSize + " , " + fileinfo;
        }
        return fileinfo;
    }
}
