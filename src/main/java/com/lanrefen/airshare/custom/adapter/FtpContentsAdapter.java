/*
 * Backs each row with an FTPFile, showing an icon, the name and a size-and-date line from
 * getFileInfo. Every list passed in, including the constructor's, goes through setDataSet, which
 * orders it by name. Directories get a folder icon and never a checkbox. Files get an icon from
 * the MIME type guessed from their name. The context is cast to DlnaActivity to build selected
 * paths, so in checkable mode the adapter must be created with that activity.
 */
package com.lanrefen.airshare.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrefen.airshare.activity.DlnaActivity;
import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.base.FileType;
import com.lanrefen.airshare.tools.Util;

import it.sauronsoftware.ftp4j.FTPFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists FTP entries with size and date. When checkable, files get checkboxes whose selections
 * are kept as absolute paths.
 */
public class FtpContentsAdapter extends MyBaseAdapter {

    private List<FTPFile> dataSet;
    private LayoutInflater mInflater;
    private GridHolder holder;
    private Context context;
    /**
     * Fixed at construction; when false, every row hides its checkbox and no selection is
     * recorded.
     */
    private boolean checkable;
    /**
     * Outlives row recycling: getView reads it to restore each box, and the checkbox listener adds
     * and removes paths in it.
     */
    private List<String> selectedList;

    public FtpContentsAdapter(List<FTPFile> fs, Context context, boolean checkable) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedList = new ArrayList<String>();
        this.context = context;
        this.checkable = checkable;
        // Routing the first list through setDataSet means it is ordered by name like every later
        // replacement.
        setDataSet(fs);
    }

    public List<FTPFile> getDataSet() {
        return dataSet;
    }

    public void setDataSet(List<FTPFile> dataSet) {
        this.dataSet = dataSet;
        Util.orderFtpFileByName(this.dataSet);
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.select_item, null);
            holder = new GridHolder();
            holder.fileImage = (ImageView) convertView.findViewById(R.id.file_image);
            holder.fileName = (TextView) convertView.findViewById(R.id.file_text);
            holder.fileInfo = (TextView) convertView.findViewById(R.id.file_info);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkFile);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        final FTPFile file = dataSet.get(position);
        holder.fileName.setText(file.getName());
        holder.fileInfo.setText(getFileInfo(file));

        // Now setting the appropriate icon for the type of file this item represents
        String mimeType = Util.getMimeTypeByFileName(file.getName());
        // A recycled row may have been a directory whose checkbox was hidden, so visibility is
        // reset before the type check.
        holder.checkbox.setVisibility(View.VISIBLE);
        if (file.getType() == FTPFile.TYPE_DIRECTORY) {
            holder.fileImage.setImageResource(R.drawable.folder_icon);
            holder.checkbox.setVisibility(View.GONE);
        } else {

            if (mimeType.contains(FileType.imageFile)) {
                holder.fileImage.setImageResource(R.drawable.image_icon);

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
        if (checkable) {
            // The listener is replaced before the box state is restored below. A recycled checkbox
            // still holds the listener of the file it showed before, so calling setChecked first
            // would add or remove that other file's path.
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The path is built when the box is toggled, from the activity's current
                    // directory at that moment plus the file name.
                    String absolutePath = ((DlnaActivity) context).getCurrenAbsolutePath() + "/" + file.getName();
                    // Restoring a selected row's state below ticks the box again; the path is
                    // kept once.
                    if (isChecked) {
                        if (!selectedList.contains(absolutePath)) {
                            selectedList.add(absolutePath);
                        }
                    } else {
                        if (selectedList.contains(absolutePath)) {
                            selectedList.remove(absolutePath);
                        }
                    }
                }
            });

            String absolutePath = ((DlnaActivity) context).getCurrenAbsolutePath() + "/" + file.getName();
            // Because the listener was attached first, this setChecked reaches it. It ticks only
            // paths already in the list and unticks only paths not in it, so the listener changes
            // nothing here.
            if (selectedList.contains(absolutePath)) {
                holder.checkbox.setChecked(true);
            } else {
                holder.checkbox.setChecked(false);
            }
        } else {
            holder.checkbox.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Always gives the formatted modified date; for non-directories the formatted size comes
     * first, giving "<size> , <date>", while a directory shows just "<date>".
     */
    public String getFileInfo(FTPFile file) {
        String fileinfo = Util.formatDate(file.getModifiedDate());
        String fileSize = Util.sizeintTosizeM(file.getSize());
        if (file.getType() != FTPFile.TYPE_DIRECTORY) {
            fileinfo = fileSize + " , " + fileinfo;
        }
        return fileinfo;
    }

    private static class GridHolder {
        ImageView fileImage;
        TextView fileName;
        TextView fileInfo;
        CheckBox checkbox;
    }

    public List<String> getSelectedList() {
        return selectedList;
    }

    /**
     * Replaces the selection list; getView and the listener read the field each time they run, so
     * the new list applies from the next bind or toggle on.
     */
    public void setSelectedList(List<String> selectedList) {
        this.selectedList = selectedList;
    }

}
