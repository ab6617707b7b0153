/*
 * Lets the user browse directories on the connected FTP server and send a chosen remote path back
 * to the activity that started it. On create it takes the shared client from FTPUtil; if that
 * client is connected it lists "/", otherwise it finishes at once with an empty path. Tapping a
 * row enters that subdirectory, the header steps up one level, and changeFtpData keeps
 * currenAbsPath in step with each change. Every exit goes through setBackResult, which puts the
 * path in the "uploadPath" extra.
 */
package com.lanrefen.airshare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrefen.airshare.R;
import com.lanrefen.airshare.custom.adapter.FtpContentsAdapter;
import com.lanrefen.airshare.tools.FTPUtil;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPFile;

import java.util.ArrayList;
import java.util.List;

public class SelectUploadPathActivity extends Activity {

	private TextView back, sure, up;
	private FTPUtil ftpUtil;
	private FTPClient ftpClient;
	private ListView listview;
	/**
	 * Path shown in the header and returned on confirm, kept by string edits rather than read from
	 * the server; it starts empty, so before the first listing succeeds it is "".
	 */
	private String currenAbsPath = "";
	private FtpContentsAdapter ftpContentsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectfile);
		back = (TextView) findViewById(R.id.back);
		sure = (TextView) findViewById(R.id.continue_next);
		sure.setBackgroundResource(R.drawable.sure_selector);
		sure.setText(R.string.sure);
		up = (TextView) findViewById(R.id.uploadfile_header);
		back.setOnClickListener(new Listener());
		sure.setOnClickListener(new Listener());
		up.setOnClickListener(new Listener());

		ftpUtil = FTPUtil.getInstance();
		ftpClient = ftpUtil.getFtpClient();
		if (ftpClient != null && ftpClient.isConnected()) {
			listview = (ListView) findViewById(R.id.file_list);
			ftpContentsAdapter = new FtpContentsAdapter(
					new ArrayList<FTPFile>(), SelectUploadPathActivity.this,
					false);
			listview.setAdapter(ftpContentsAdapter);
			listview.setOnItemClickListener(new ListviewListener());
			// Listing "/" from the empty path gives "//", which changeFtpData trims to "/".
			changeFtpData("/", false);
		} else {
			// Reached only without a live connection, so currenAbsPath is still "" and the caller
			// gets an empty path.
			setBackResult(currenAbsPath);
		}
	}

	/**
	 * The result code is RESULT_CANCELED on every exit; UploadActivity reads only the extra and
	 * never checks the code.
	 */
	public void setBackResult(String uploadPath) {
		Intent intent = new Intent().putExtra("uploadPath", uploadPath);
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}

	class Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				// "/" is a value UploadActivity ignores, so going back leaves its path field
				// unchanged.
				setBackResult("/");
				break;
			case R.id.continue_next:
				setBackResult(currenAbsPath);
				break;
			case R.id.uploadfile_header:
				try {
					// Stops at the server root, so going up never trims currenAbsPath past its
					// first segment.
					if (ftpClient.isConnected()
							&& !ftpClient.currentDirectory().equals("/")) {
						ftpClient.changeDirectoryUp();
						// Passes the server's absolute directory after going up; isUp=true then
						// drops the last segment from currenAbsPath.
						changeFtpData(ftpClient.currentDirectory(), true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

		}

	}

	class ListviewListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Every row is a directory, and its bare name is resolved against the server's current
			// directory.
			changeFtpData(((FTPFile) ftpContentsAdapter.getItem(position)).getName(), false);
		}

	}

	/**
	 * Any exception from changeDirectory or list skips the rest, leaving the list and
	 * currenAbsPath as they were.
	 */
	public void changeFtpData(String path, boolean isUp) {
		try {
			ftpClient.changeDirectory(path);

			FTPFile[] files = ftpClient.list();
			List<FTPFile> list = new ArrayList<FTPFile>();
			for (FTPFile file : files) {
				// "." and ".." are dropped; going up is done only through the header.
				if (!".".equals(file.getName()) && !"..".equals(file.getName())) {
					if (file.getType() == FTPFile.TYPE_DIRECTORY) {
						list.add(file);
					}
				}
			}
			ftpContentsAdapter.setDataSet(list);
			ftpContentsAdapter.notifyDataSetChanged();
			// Going up from "/music" cuts at index 0 and gives "", the root value the caller
			// ignores.
			if (isUp) {
				currenAbsPath = currenAbsPath.substring(0,
						currenAbsPath.lastIndexOf("/"));
			} else {
				currenAbsPath += "/" + path;
			}

			// Entering "music" from "/" builds "//music"; one slash is removed to give "/music".
			if (currenAbsPath.startsWith("//")) {
				currenAbsPath = currenAbsPath.substring(1);
			}
			up.setText(" " + currenAbsPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
