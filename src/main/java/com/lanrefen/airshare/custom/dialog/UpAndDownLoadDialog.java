/*
 * Shows the queue of uploads and downloads in a list and keeps it current from ON_PROGRESS_CHANGED
 * broadcasts while the dialog exists. The receiver is registered in onCreate and unregistered in
 * onDismiss, and dismissing also finishes an UploadActivity host. setAdapter must come after
 * onCreate, since the list view is found there. Progress broadcasts update only the first visible
 * row, and "datasetChanged" broadcasts reload the adapter from FTPUtil's queue and close the
 * dialog once the queue is empty.
 */
package com.lanrefen.airshare.custom.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lanrefen.airshare.activity.DlnaActivity;
import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.activity.UploadActivity;
import com.lanrefen.airshare.base.Constants;
import com.lanrefen.airshare.base.DownAndUpLoadInfo;
import com.lanrefen.airshare.custom.adapter.UpAndDownProgressAdapter;
import com.lanrefen.airshare.tools.FTPUtil;
import com.lanrefen.airshare.tools.Util;

import java.util.List;

/**
 * 自定义dialog
 * 显示上传或者下载列表
 * 
 */
public class UpAndDownLoadDialog extends Dialog implements DialogInterface.OnDismissListener {
    private UpAndDownProgressAdapter progressAdapter;
    private ListView upAndDownLoadListView;
    private BroadcastReceiver receiver;
    private Context context;

    public UpAndDownLoadDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upanddown);
        upAndDownLoadListView = (ListView)findViewById(R.id.upanddownload_list);
        // Tapping a row shows its delete button, and tapping it again hides it.
        upAndDownLoadListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
            	((UpAndDownProgressAdapter)upAndDownLoadListView.getAdapter()).refreshDelSet(arg2);
            }
        	
        });
        // Sets the window to 300 by 500 dp, converted to pixels, with no dimming behind it.
        float scale = context.getResources().getDisplayMetrics().density;
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (300 * scale + 0.5f);
        lp.height = (int) (500 * scale + 0.5f);
        lp.dimAmount = 0.0f;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
        registerReceiver();
        
    }

    /**
     * The adapter must be an UpAndDownProgressAdapter, or the cast throws. If the queue is already
     * empty the dialog is dismissed, but the adapter is still attached.
     */
    public void setAdapter(BaseAdapter adapter) {
        progressAdapter = (UpAndDownProgressAdapter)adapter;
        if(FTPUtil.getInstance().getmQueue().size() == 0){
        	dismiss();
        }
        upAndDownLoadListView.setAdapter(adapter);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside a DlnaActivity, Back first calls showDataShare and then gets the default key
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && context instanceof DlnaActivity){
			((DlnaActivity)context).showDataShare();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if(receiver != null){
			context.unregisterReceiver(receiver);
		}
		if(context instanceof UploadActivity){
			((UploadActivity) context).finish();
		}
		
	}
	
	 public void registerReceiver(){
     	receiver = new BroadcastReceiver(){

     		@Override
     		public void onReceive(Context context, Intent intent) {
     			onreceive(intent);
     		} 
     		
     	};
     	IntentFilter filter = new IntentFilter(); 
     	filter.addAction(Constants.ON_PROGRESS_CHANGED); 
     	context.registerReceiver(receiver, filter);
     }
	 
	 /**
	  * Only the "increaseProgress" and "datasetChanged" extras are handled; any other broadcast is
	  * ignored.
	  */
	 public void onreceive(Intent intent){
		Bundle bundle = intent.getExtras();
		if(bundle.getString("increaseProgress") != null){
			try{
				// Progress goes to the first visible child, and its total comes from the first
				// queue entry.
				if(upAndDownLoadListView.getChildAt(0)!=null){
					UpAndDownProgressAdapter.ListHolder holder = (UpAndDownProgressAdapter.ListHolder)
							upAndDownLoadListView.getChildAt(0).getTag();
					holder.getProgress().setProgress(Integer.parseInt(bundle.getString("increaseProgress")));
					    if(progressAdapter.getDataSet().size()!=0){
                    	long countSize = progressAdapter.getDataSet().get(0).getDownOrUploadFileSize();
                    	long progressSize; 
                    	// True means the progress is counted in bytes. False means it is in units
                    	// of 1000 bytes, matching the adapter's scaled maximum; for example, a
                    	// progress of 1,500,000 shows as 1,500,000,000 bytes.
                    	boolean inBytes = bundle.getBoolean("flag");
						if(inBytes){
							progressSize  = holder.getProgress().getProgress();
						}else{
							progressSize = holder.getProgress().getProgress() * 1000l;
						}
                    	// Shows the total size first, then the amount transferred.
                    	holder.getUploadSize().setText(Util.sizeintTosizeM(countSize)+"/"+Util.sizeintTosizeM(progressSize));
					    } 
						
			    }
			}catch(NumberFormatException e){
				// A progress value that is not an integer is logged, and that update is skipped.
				e.printStackTrace();
			}
		}else if(bundle.getString("datasetChanged") != null){
			synchronized (bundle) {
				// The adapter is pointed at the queue FTPUtil returns and redrawn. An empty queue
				// dismisses the dialog, which also unregisters the receiver.
				List<DownAndUpLoadInfo> list = FTPUtil.getInstance().getmQueue();
				progressAdapter.setDataSet(list);
				progressAdapter.notifyDataSetChanged();
				if(list.size() == 0){
					dismiss();
				}
			}
			
		}
	 }
}
