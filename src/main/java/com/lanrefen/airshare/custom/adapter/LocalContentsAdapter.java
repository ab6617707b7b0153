/*
 * Lists local files in rows with an icon, the name and a size-and-date line. The list is kept in a
 * static field shared by all instances and is ordered by name both at construction and in
 * setDataSet. Directories get a folder icon. Image files get a thumbnail loaded from their
 * absolute path when the inherited shouldLoad flag is set. Other files get an icon picked from
 * their guessed MIME type. removeItemByIndex rebuilds the list without one entry and redraws, and
 * the static getMusics filters the shared list for audio files.
 */
package com.lanrefen.airshare.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrefen.airmboiutils.utils.Util;
import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.base.FileType;
import com.lanrefen.airshare.listener.AsynLoadImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalContentsAdapter extends MyBaseAdapter {

    /**
     * Static, so every instance and getMusics see the list last set by any constructor or
     * setDataSet call.
     */
    private static List<File> dataSet;
    private LayoutInflater mInflater;
    private GridHolder holder;
    private Context context;

    public LocalContentsAdapter(List<File> fs, final Context context) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dataSet = fs;
        this.context = context;
        com.lanrefen.airmboiutils.utils.Util.orderFileByName(dataSet);
    }

    /**
     * Copies every entry except the one at index into an array one shorter. For 4 files and index
     * 1, entries 0, 2 and 3 land in slots 0, 1 and 2. The list must not be empty and index must be
     * within it. The result comes from Arrays.asList, so it is fixed-size and cannot be added to
     * or removed from directly.
     */
    public void removeItemByIndex(int index) {
        if (dataSet.size() != 1) {
            File[] files = new File[dataSet.size() - 1];
            for (int i = 0; i < dataSet.size(); i++) {
                if (i < index) {
                    files[i] = dataSet.get(i);
                } else if (i > index) {
                    files[i - 1] = dataSet.get(i);
                }
            }
            setDataSet(Arrays.asList(files));
            notifyDataSetChanged();
        } else {
            // With a single entry, a new empty ArrayList replaces the list whatever the index.
            setDataSet(new ArrayList<File>());
            notifyDataSetChanged();
        }
    }

    public List<File> getDataSet() {
        return dataSet;
    }

    public void setDataSet(List<File> dataSet) {
        LocalContentsAdapter.dataSet = dataSet;
        com.lanrefen.airmboiutils.utils.Util.orderFileByName(LocalContentsAdapter.dataSet);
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ftp_contents_item, null);
            holder = new GridHolder();
            holder.fileImage = (ImageView) convertView.findViewById(R.id.ftpfile_image);
            holder.fileName = (TextView) convertView.findViewById(R.id.ftpfile_text);
            holder.fileInfo = (TextView) convertView.findViewById(R.id.ftpfile_info);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        File item = dataSet.get(position);
        holder.fileName.setText(item.getName());

        // Directories are checked first, so a folder's name never drives the MIME-based icon
        // choice.
        if (item.isDirectory()) {
            holder.fileImage.setImageResource(R.drawable.folder_icon);
        } else {
            String mimeType = com.lanrefen.airshare.tools.Util.getMimeTypeByFileName(item.getName());
            // Now setting the appropriate icon for the type of file this item
            // represents

            if (mimeType.contains(FileType.imageFile)) {

                // With loading switched off, a fixed image icon stands in for the thumbnail.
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
        // Set on every bind, including directories, so a recycled row never keeps the previous
        // file's info.
        holder.fileInfo.setText(getFileInfo(item));

        return convertView;
    }

    /**
     * Always gives the formatted last-modified date; a non-directory gets its formatted length
     * prefixed, as "<size> , <date>".
     */
    public String getFileInfo(File file) {
        String fileinfo = com.lanrefen.airshare.tools.Util.formatDate(file.lastModified());
        String fileSize = com.lanrefen.airshare.tools.Util.sizeintTosizeM(file.length());
        if (!file.isDirectory())
            fileinfo = fileSize + " , " + fileinfo;
        return fileinfo;
    }

    private static class GridHolder {
        ImageView fileImage;
        TextView fileName;
        TextView fileInfo;
    }

    /**
     * Returns a new list of the shared entries whose guessed MIME type contains the audio type
     * string, in their current order.
     */
    public static List<File> getMusics() {

        List<File> musicList = new ArrayList<File>();
        for (File item : dataSet) {
            String typeString = com.lanrefen.airshare.tools.Util.getMimeTypeByFileName(item.getName());
            if (typeString.contains(FileType.audioFile))
                musicList.add(item);
        }
        return musicList;
    }
}
