/*
 * Shows the local files whose paths arrive in the "list" extra and uploads them to one remote
 * directory over the shared FTP connection. A footer under the file list holds the remote path
 * field and a button that opens SelectUploadPathActivity to fill it. On upload, each file becomes
 * a DownAndUpLoadInfo handed to FTPUtil, a progress dialog is bound to FTPUtil's queue, and
 * preTransFile is called. Without a live connection the upload button just closes the activity.
 */
package com.lanrefen.airshare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrefen.airshare.R;
import com.lanrefen.airshare.base.Constants;
import com.lanrefen.airshare.base.DownAndUpLoadInfo;
import com.lanrefen.airshare.custom.adapter.LocalContentsAdapter;
import com.lanrefen.airshare.custom.adapter.UpAndDownProgressAdapter;
import com.lanrefen.airshare.custom.dialog.UpAndDownLoadDialog;
import com.lanrefen.airshare.tools.FTPUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class UploadActivity extends Activity {
	private TextView back,upload;
	/**
	 * Built once in init in the order of the incoming paths; both the list adapter and upload read
	 * it.
	 */
	private File []uploadList;
	private LayoutInflater mInflater;
	private EditText uploadPathInput;
	private Button changeUploadPath;
	private LocalContentsAdapter adapter;
	private ListView uploadFileListview;
	
	private UpAndDownProgressAdapter progressAdapter;
	private UpAndDownLoadDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	@SuppressWarnings("deprecation")
	void init(){
		setContentView(R.layout.activity_upload);
		// The launching intent must carry the "list" extra, since getFileListByFilePathList calls
		// size() on it.
		List<String> list=getIntent().getStringArrayListExtra("list");
		getFileListByFilePathList(list);
		back=(TextView) findViewById(R.id.back_);
		upload=(TextView) findViewById(R.id.upload);
		
		back.setOnClickListener(new Listener());
		upload.setOnClickListener(new Listener());
		
		uploadFileListview=(ListView) findViewById(R.id.uploadfile_listview);
		// A transparent selector means tapped rows show no highlight.
		uploadFileListview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mInflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footview=mInflater.inflate(R.layout.footview, null);
		uploadPathInput=(EditText)footview.findViewById(R.id.upload_path);
		changeUploadPath=(Button) footview.findViewById(R.id.change_uploadpath);	
		changeUploadPath.setOnClickListener(new Listener());
		
		// The footer is added before setAdapter, which older ListView versions require.
		uploadFileListview.addFooterView(footview);
		adapter=new LocalContentsAdapter(Arrays.asList(uploadList), this);
		uploadFileListview.setAdapter(adapter);
	}

	
	/**
	 * One File per path at the same index; files are not checked for existence here.
	 */
	public void getFileListByFilePathList(List<String> list){
		uploadList=new File[list.size()];
		for(int i=0;i<list.size();i++){
			uploadList[i]=new File(list.get(i));
		}
	}
	
	class Listener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
				switch (v.getId()) {
					case R.id.back_:
						finish();
						break;
					case R.id.upload:
						FTPUtil ftpUtil=FTPUtil.getInstance();
						// Needs the singleton, its client and an open connection; otherwise
						// nothing is queued and the activity closes.
						if(ftpUtil!=null&&ftpUtil.getFtpClient()!=null&&ftpUtil.getFtpClient().isConnected()){
							upload(ftpUtil);
						}else{
							finish();
						}
						break;
					case R.id.change_uploadpath:
						Intent intent = new Intent(UploadActivity.this,SelectUploadPathActivity.class);
						// Neither requestCode nor resultCode is checked in onActivityResult,
						// because the picker always answers RESULT_CANCELED.
						startActivityForResult(intent, 0);
						break;
				}	 
				
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if (data != null) {
			String uploadpath = data.getStringExtra("uploadPath");
			// A null extra, "/" (back pressed) or "" (no connection, or the root reached by going
			// up) keeps whatever path is already typed.
			if (uploadpath != null && !uploadpath.equals("/") && !uploadpath.equals("")) {
				uploadPathInput.setText(uploadpath);

			}

		}
	}

	
	/**
	 * The path is the same for every file, so an empty field fails on the first file and nothing
	 * is handed to FTPUtil; with no files the check never runs and the dialog still opens.
	 */
	public void upload(FTPUtil ftpUtil) {
		for(File file:uploadList){
			String uploadPath=uploadPathInput.getText().toString();
			if(uploadPath==null||"".equals(uploadPath)){
				Toast.makeText(this, R.string.path_error, Toast.LENGTH_LONG).show();
				return;
			}
			// Holds name, size in bytes, TYPE_UPLOAD, the remote directory and the local absolute
			// path; the download path is null for uploads.
			DownAndUpLoadInfo info=new DownAndUpLoadInfo(file.getName(),file.length(),Constants.TYPE_UPLOAD,uploadPath,file.getAbsolutePath(),null);
			ftpUtil.setFile(info);
		}
		
		// The dialog is shown and bound to the queue before preTransFile starts the transfer, so
		// progress has somewhere to appear.
		dialog=new UpAndDownLoadDialog(this, R.style.progress_dialog);
		dialog.show();
		dialog.setAdapter(getProgressAdapter());
		ftpUtil.preTransFile();
		
	}


	/**
	 * Creates the adapter once; later calls point it at FTPUtil's current queue, so repeat uploads
	 * reuse it.
	 */
	public UpAndDownProgressAdapter getProgressAdapter(){
		FTPUtil ftpUtil=FTPUtil.getInstance();
		if(progressAdapter==null){
			progressAdapter=new UpAndDownProgressAdapter(this, ftpUtil.getmQueue());
		}else{
			progressAdapter.setDataSet(ftpUtil.getmQueue());
		}
		return progressAdapter;
		
	}
}
