/*
 * Lets the user browse folders from the storage root given by Util.getSDCardPath and tick files to
 * upload. SelectFileAdapter shows the entries of the current folder. Tapping a folder opens it,
 * and the back key or back button moves up one level, or closes the screen at the root.
 * currenAbsPath and filesOfFolder track the folder on screen. Continue passes the selected entries
 * to UploadActivity.
 */
package com.lanrefen.airshare.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrefen.airshare.custom.adapter.SelectFileAdapter;
import com.lanrefen.airshare.tools.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SelectFileActivity extends Activity {
	private ListView fileList;
	private TextView folderName;
	private TextView uploadFileHeader;
	private TextView back;
	private TextView continueNext;
	private String rootPath;
	/**
	 * init replaces this with rootPath. toUp compares against rootPath to know when to close
	 * instead of moving up.
	 */
	private String currenAbsPath = "/sdcard";
	private File[] filesOfFolder ;
	private SelectFileAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	/**
	 * 初始化布局、各控件、适配器等
	 */
	void init() {
		this.setContentView(R.layout.activity_selectfile);
		rootPath = Util.getSDCardPath();
		currenAbsPath = rootPath;
		
		System.out.println("currenAbsPath--------->" + currenAbsPath);
		
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new Listener());
		continueNext = (TextView) findViewById(R.id.continue_next);
		continueNext.setOnClickListener(new Listener());
		
		folderName = (TextView) findViewById(R.id.folder_name);
		folderName.setText("SDCard");
		
		uploadFileHeader = (TextView) findViewById(R.id.uploadfile_header);
		uploadFileHeader.setVisibility(View.GONE);
		
		fileList = (ListView) findViewById(R.id.file_list);
		fileList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		filesOfFolder = new File(currenAbsPath).listFiles();// 首次加载某目录下的所有文件
		// listFiles gives null when the storage cannot be read; the list is then empty.
		adapter = new SelectFileAdapter(Arrays.asList(filesOfFolder != null ? filesOfFolder : new File[0]), SelectFileActivity.this);
		fileList.setAdapter(adapter);
		
		fileList.setOnItemClickListener(new ItemClickListener());
		//设置滑动监听器
		fileList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// While the list is being dragged or flung, the adapter is told not to load. When
			// scrolling stops, the rows are refreshed and loading is switched back on.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					adapter.notifyDataSetChanged();
					fileList.requestFocusFromTouch();
					adapter.setShouldLoad(true);
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					adapter.setShouldLoad(false);
					break;
				case SCROLL_STATE_FLING:
					adapter.setShouldLoad(false);
					break;
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	/**
	 * 智能手机返回按键执行事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toUp();
		}
		return false;
	}
	
	/**
	 * 文件目录向父目录切换，执行事件
	 */
	public void toUp() {
		// This is an exact string match, so moving up only stops at the root when stripping path
		// segments reproduces rootPath's text exactly.
		if (currenAbsPath.equals(rootPath)) {
			finish();
		} else {
			// Cuts the last segment, so "/sdcard/DCIM/Camera" becomes "/sdcard/DCIM". This relies
			// on the path having no trailing slash, which getAbsolutePath from a descent provides.
			currenAbsPath = currenAbsPath.substring(0, currenAbsPath.lastIndexOf("/"));
			File file = new File(currenAbsPath);
			filesOfFolder = file.listFiles();
			// listFiles returns null for a folder that cannot be read. In that case the list and
			// the title are left unchanged.
			if (null != filesOfFolder) {
				adapter.setDataSet(Arrays.asList(filesOfFolder));
				adapter.notifyDataSetChanged();
				currenAbsPath = file.getAbsolutePath();
				folderName.setText(file.getName());
			}
		}
	}
	
	/**
	 * 条目点击事件监听器
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> adapter, View item, int position, long index) {
			File file = (File) adapter.getAdapter().getItem(position);
			if (file.isDirectory()) {
				filesOfFolder = file.listFiles();
				// An unreadable folder gives null, and the screen then stays on the current
				// folder.
				if (null != filesOfFolder) {
					SelectFileActivity.this.adapter.setDataSet(Arrays.asList(filesOfFolder));
					SelectFileActivity.this.adapter.notifyDataSetChanged();
					currenAbsPath = file.getAbsolutePath();
					folderName.setText(file.getName());
				}
			} else {
				// Tapping a file does not open it; the tap flips that row's checkbox.
				CheckBox checkBox = (CheckBox) item.findViewById(R.id.checkFile);
				boolean checked = checkBox.isChecked();
				if (checked) {
					checkBox.setChecked(false);
				} else {
					checkBox.setChecked(true);
				}
			}
		}
	}
	
	/**
	 * 顶部标题栏，按键点击事件监听器
	 */
	class Listener implements View.OnClickListener {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back:
				toUp();
				break;
			case R.id.continue_next:
				// With nothing selected, the tap does nothing.
				if (adapter != null && adapter.getSelectedList().size() != 0) {
					Intent intent = new Intent(SelectFileActivity.this, UploadActivity.class);
					// The selected entries travel as a string list under the extra key "list".
					intent.putStringArrayListExtra("list", (ArrayList<String>) adapter.getSelectedList());
					startActivity(intent);
					// finish removes this screen from the back stack once the upload screen is
					// started.
					finish();
				}
				break;
			default:
				break;
			}
		}
	}
	
}
