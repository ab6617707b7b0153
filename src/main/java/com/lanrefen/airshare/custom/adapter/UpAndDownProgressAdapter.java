/*
 * Builds the rows of the transfer list, where each row shows a download or upload icon, the file
 * name, a SeekBar whose maximum is scaled from the file size, and the total size text. Rows are
 * inflated once and reused through a ListHolder stored as the view's tag, which
 * UpAndDownLoadDialog later reads back to move the progress bar. At most one row shows its delete
 * button at a time: refreshDelSet picks which one, and clicking that button passes the row
 * position to FTPUtil's next.
 */
package com.lanrefen.airshare.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.base.Constants;
import com.lanrefen.airshare.base.DownAndUpLoadInfo;
import com.lanrefen.airshare.tools.FTPUtil;
import com.lanrefen.airshare.tools.Util;

import java.util.List;

/**
 * 创建上传或下载列表adapter
 * 
 */
public class UpAndDownProgressAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Shared across calls and left pointing at the holder of whichever row was bound last.
	 */
	private ListHolder holder;
	private List<DownAndUpLoadInfo> dataSet;
	
	/**
	 * Position of the row that shows its delete button, or -1 when no row shows it.
	 */
	private int deleteposition = -1;

	public UpAndDownProgressAdapter(Context context,
			List<DownAndUpLoadInfo> dataSet) {
		super();
		this.context = context;
		this.dataSet = dataSet;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Toggles the button. With deleteposition 2, refreshDelSet(2) sets it to -1 and hides the
	 * button, while refreshDelSet(3) moves it to row 3; the list is then redrawn.
	 */
	public void refreshDelSet(int position){
		if(this.deleteposition == position){
			deleteposition = -1;
		}else{
			deleteposition = position;
		}
		notifyDataSetChanged();
	}

	public List<DownAndUpLoadInfo> getDataSet() {
		return dataSet;
	}

	/**
	 * Does not redraw by itself, so callers follow it with notifyDataSetChanged, as the dialog
	 * does.
	 */
	public void setDataSet(List<DownAndUpLoadInfo> dataSet) {
		this.dataSet = dataSet;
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.upanddownload_item, null);
			holder = new ListHolder();

			holder.stateIcon = (ImageView) convertView
					.findViewById(R.id.type_icon);
			holder.fileName = (TextView) convertView
					.findViewById(R.id.down_or_upload_filename);
			holder.progress = (SeekBar) convertView
					.findViewById(R.id.progress);
			holder.uploadSize = (TextView) convertView
					.findViewById(R.id.upload_size);
			holder.deleteView = (TextView)convertView.findViewById(R.id.delete);
			
			convertView.setTag(holder);

		} else {
			holder = (ListHolder) convertView.getTag();
		}
		// With an empty data set, a recycled row is returned without being rebound.
		if(dataSet.size() != 0){
			DownAndUpLoadInfo info = dataSet.get(position);
			if(deleteposition == position){
				holder.deleteView.setVisibility(View.VISIBLE);
				// A new listener is set on each bind, so the captured position always matches the
				// row now shown.
				holder.deleteView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FTPUtil.getInstance().next(position);
						deleteposition = -1;
					}
				});
			}else{
				holder.deleteView.setVisibility(View.GONE);
			}
			holder.stateIcon.setImageResource(info.getType().equals(
					Constants.TYPE_DOWNLOAD) ? R.drawable.download_icon
							: R.drawable.upload_icon);
			holder.fileName.setText(info.getDownOrUploadFileName());
			// Sizes up to 1,000,000,000 bytes fit in an int and are used as they are. For a file
			// of 2,500,000,000 bytes the maximum becomes 2,500,000, counted in units of 1000
			// bytes, which the dialog's "flag" extra must match.
			if (info.getDownOrUploadFileSize() > 1000000000L) {// 大于1G的文件,此做法是因为SeekBar最大值为int[0,Integer.MAX]
				holder.progress
				.setMax((int) (info.getDownOrUploadFileSize() / 1000));
			} else {
				holder.progress.setMax((int) info.getDownOrUploadFileSize());
			}
			holder.uploadSize.setText(Util.sizeintTosizeM(info
					.getDownOrUploadFileSize()));
		}
		return convertView;
	}

	/**
	 * Holds the row's views so getView can skip findViewById on reused rows; the dialog reads the
	 * progress bar and size text through its getters.
	 */
	public static class ListHolder {
		ImageView stateIcon;
		TextView fileName;
		SeekBar progress;
		TextView uploadSize;
		TextView deleteView;

		public ImageView getStateIcon() {
			return stateIcon;
		}

		public void setStateIcon(ImageView stateIcon) {
			this.stateIcon = stateIcon;
		}

		public TextView getFileName() {
			return fileName;
		}

		public void setFileName(TextView fileName) {
			this.fileName = fileName;
		}

		public SeekBar getProgress() {
			return progress;
		}

		public void setProgress(SeekBar progress) {
			this.progress = progress;
		}

		public TextView getUploadSize() {
			return uploadSize;
		}

		public void setUploadSize(TextView uploadSize) {
			this.uploadSize = uploadSize;
		}
	}

}
