/*
 * Handles long presses on the content list of DlnaActivity and picks a menu by the list type that
 * activity reports. Type 0 offers a download of a DlnaItem, type 2 offers sharing or deleting a
 * local File, and type 1 opens a SelectFileDialog of FTP operations for an FTPFile. For FTP
 * entries the pressed file and the open dialog are kept in fields, because SelectDialogListener
 * reads them later when a row is tapped. Remote paths are built as the activity's current absolute
 * path plus "/" plus the entry name, and FTP calls use the client held by FTPUtil.
 */
package com.lanrefen.airshare.listener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.lanrefen.airmboiutils.base.DlnaItem;
import com.lanrefen.airshare.activity.DlnaActivity;
import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.base.Constants;
import com.lanrefen.airshare.base.DownAndUpLoadInfo;
import com.lanrefen.airshare.custom.adapter.LocalContentsAdapter;
import com.lanrefen.airshare.custom.dialog.SelectFileDialog;
import com.lanrefen.airshare.tools.FTPFileOperateUtil;
import com.lanrefen.airshare.tools.FTPUtil;
import com.lanrefen.airshare.tools.SavePreferencesData;
import com.lanrefen.airshare.tools.Util;

import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
	/**
	 * Must be the DlnaActivity that hosts the list, because several methods cast it to that class.
	 */
	private Context context;
	private SavePreferencesData savePreferencesData;
	private FTPUtil ftpUtil;
	/**
	 * Set on each FTP long press, and operaLogic dismisses it before acting.
	 */
	private SelectFileDialog dialog;
	/**
	 * The FTP entry last long-pressed, which every branch of operaLogic reads.
	 */
	private FTPFile ftpFile;
	public MyOnItemLongClickListener(Context context,FTPUtil ftpUtil){
		this.context = context;
		this.ftpUtil = ftpUtil;
		savePreferencesData = new SavePreferencesData(context);
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Only the content list is handled. Any other view, or a list type other than 0, 1 or 2,
		// returns false so the long press is not consumed.
		switch (adapterView.getId()) {
		case R.id.contents_listview:
			int type = ((DlnaActivity)context).getContentsListType();
			switch (type) {
			case 0:
				download(adapterView,position);
				return true;
			case 2:
				deleteFile(adapterView,position);
				return true;
			case 1:
				// In type 1 the adapter holds FTPFile items.
				ftpFile = (FTPFile) adapterView.getAdapter().getItem(position);
				dialog = null;
				dialog = new SelectFileDialog(context, R.style.notitle);
				dialog.show();
				// Starts with the folder operations and swaps in the file operations for plain
				// files. The tapped row index goes unchanged to operaLogic, so its cases depend on
				// the order of entries in these arrays.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.dorpmenu_item, context.getResources().getStringArray(R.array.folder_operates));
				if(ftpFile.getType() == FTPFile.TYPE_FILE) {
					adapter = new ArrayAdapter<String>(context, R.layout.dorpmenu_item, context.getResources().getStringArray(R.array.file_operates));
				}
				dialog.setAdapter(adapter);
				dialog.setListener(new SelectDialogListener());
				return true;
			}
		}
		return false;
	}
	
	public void download(AdapterView<?> adapterView,final int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.file_operate);
		final AdapterView<?> parent = adapterView;
		String[] operates = new String[]{context.getString(R.string.download)};
		builder.setItems(operates, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					AsynLoadContent asyn = new AsynLoadContent(context,false,-1);
					// The adapter holds DlnaItem entries in this mode. The tapped item is handed
					// to AsynLoadContent, and any exception here is only printed.
					asyn.execute((DlnaItem)parent.getAdapter().getItem(position));
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.create().show();
	}
	
	public void deleteFile(final AdapterView<?> parent, final int position){
		String[] operates = new String[]{context.getString(R.string.share_to),context.getString(R.string.delete)};
		// In type 2 the adapter holds local File objects.
		final File file = (File) parent.getAdapter().getItem(position);
		new AlertDialog.Builder(context)
		.setTitle(R.string.file_operate)
		.setItems(operates, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Menu index 1 is delete and 0 is share, matching the order of the operates array.
				if(which==1){
					file.getAbsolutePath();
					// The row is removed from the adapter only if the file was actually deleted,
					// so a failed delete leaves the list unchanged.
					if(file.delete()){
						((LocalContentsAdapter)parent.getAdapter()).removeItemByIndex(position);
					}
				} else if(which == 0){
					sendMultiple(file);
				}
				
			}
		}).create()
		.show();
	}
	
	private void sendMultiple(File file){
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);  
        // Util works out the MIME type from the file name.
        intent.setType(Util.getMimeTypeByFileName(file.getName()));
        // The multiple-send action takes its streams as a list.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(Uri.fromFile(file))));
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");  
        // Android needs the new-task flag to start an activity from a context that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        // A chooser lets the user pick the receiving app each time.
        context.startActivity(Intent.createChooser(intent, "请选择"));
	}
	
	class SelectDialogListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// Any FTP or I/O failure is only printed, and by then the dialog is already
				// closed.
				operaLogic(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		public void operaLogic(int position) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
			// Dismissed first so the dialog closes even when the operation then throws.
			dialog.dismiss();
			switch (position) {
			// 删除
			case 0:
				// The last argument tells removeFTPFile whether the entry is a directory. The list
				// is then reloaded through changeFtpData.
				FTPFileOperateUtil.removeFTPFile(ftpUtil.getFtpClient(), ((DlnaActivity) context).getCurrenAbsolutePath() + "/" + ftpFile.getName(), ftpFile.getType() == FTPFile.TYPE_DIRECTORY);
				((DlnaActivity) context).changeFtpData();
				break;
			// 重命名
			case 1:
				FTPFileOperateUtil.renameFTPFile(context, ftpUtil.getFtpClient(), ftpFile);
				break;
			// 新建文件夹
			case 2:
				FTPFileOperateUtil.newFTPFileDirectory(context, ftpUtil.getFtpClient());
				break;
			// 剪切
			case 3:
				// Cut only records the full remote path in saved preferences, and a later paste
				// reads it back.
				FTPFileOperateUtil.cutFTPFile(savePreferencesData, ((DlnaActivity) context).getCurrenAbsolutePath() + "/" + ftpFile.getName());
				break;
			// 粘贴
			case 4:
				// Pastes the cut entry into the current directory, then reloads the list.
				FTPFileOperateUtil.pasteFTPFile(savePreferencesData, ftpUtil.getFtpClient(), ((DlnaActivity) context).getCurrenAbsolutePath());
				((DlnaActivity) context).changeFtpData();
				break;
			// 属性
			case 5:
				FTPFileOperateUtil.showFTPFileProperty(context, ftpFile);
				break;
			// 文件夹：粘贴到其中；文件：下载
			case 6:
				// A folder receives the cut entry, while a file is downloaded instead.
				if(ftpFile.getType() == FTPFile.TYPE_DIRECTORY){
					FTPFileOperateUtil.pasteFTPFile(savePreferencesData, ftpUtil.getFtpClient(), ((DlnaActivity) context).getCurrenAbsolutePath() + "/" + ftpFile.getName());
				} else {
					// The download record carries the name, size and full remote path of the
					// entry.
					DownAndUpLoadInfo info = new DownAndUpLoadInfo(ftpFile.getName(), ftpFile.getSize(), Constants.TYPE_DOWNLOAD, null, null, ((DlnaActivity) context).getCurrenAbsolutePath() + "/" + ftpFile.getName());
					// This local FTPUtil shadows the field and is fetched from the shared
					// instance.
					FTPUtil ftpUtil = FTPUtil.getInstance();
					FTPFileOperateUtil.downloadFTPFile(ftpUtil, info);
					Util.showDownAndUploadProgress(context);
				}
				break;
			}
		}
	}
}
