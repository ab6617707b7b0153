package com.lanrefen.airshare.custom.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.base.Constants;

public class DownloadProgressDialog extends Dialog {
	private Context context ;
	private TextView percentage ;
	private BroadcastReceiver receiver;
	
	public DownloadProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_download_progress);
		percentage = (TextView)findViewById(R.id.percentage);
		// The receiver is registered here, and again in onStart when the dialog is shown after a
		// dismiss; it is unregistered only in the dismiss listener below, unless the dialog was
		// shown again before that ran. Each show must therefore end with a dismiss, or the
		// receiver stays registered on the context.
		registerBroadcastReceiver();
		// The back key and outside touches cannot close this dialog; only dismiss() can.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setOnDismissListener(new OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface arg0) {
				if(receiver != null && !isShowing()){
					context.unregisterReceiver(receiver);
					receiver = null;
				}
			}
			
		
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (receiver == null) {
			registerBroadcastReceiver();
		}
	}

	public void setText(String text){
		percentage.setText(text);
	}
	
	public void registerBroadcastReceiver(){
		receiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				// The "percentage" extra is shown exactly as sent.
				setText(intent.getStringExtra("percentage"));
			} 
			
		};
		IntentFilter filter = new IntentFilter(); 
		filter.addAction(Constants.DOWN_PERCENTAGE); 
		context.registerReceiver(receiver, filter);
	}

}
