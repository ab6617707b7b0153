/*
 * Shows a small, undimmed dialog with a title and a list of file operations. Callers supply the
 * list's adapter and item-click handler through setAdapter and setListener, which work only after
 * onCreate has found the ListView.
 */
package com.lanrefen.airshare.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrefen.airshare.activity.R;

/**
 * 自定义dialog
 * 操作文件时的选择框
 * 
 */
public class SelectFileDialog extends Dialog{
	private ListView listview;
	private Context context;
	private TextView operateTitle;
	
	public SelectFileDialog(final Context context,int theme) {
		super(context,theme);
		this.context = context;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select);
		listview = (ListView)findViewById(R.id.operate_list);
		// A transparent selector stops the list from highlighting a pressed row.
		listview.setSelector(new ColorDrawable(0));
		operateTitle = (TextView)findViewById(R.id.operate_title);
	     
        // Turns the dp sizes into pixels, rounding to the nearest value; at density 2.0 the width
        // is (int)(174*2+0.5) = 348 px.
        float scale = context.getResources().getDisplayMetrics().density;
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (174 * scale + 0.5f);
        lp.height = (int) (400 * scale + 0.5f);
        lp.dimAmount = 0.0f;
        // Makes the title as wide as the window.
        operateTitle.setWidth(lp.width);
        window.setAttributes(lp);
	}
	
	
	public void setListener(AdapterView.OnItemClickListener listener){
		listview.setOnItemClickListener(listener);
	}
	
	public void setAdapter(BaseAdapter adapter){
		listview.setAdapter(adapter);
	}
	
	
}
