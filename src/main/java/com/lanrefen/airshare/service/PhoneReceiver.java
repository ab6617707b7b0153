/*
 * Pauses and resumes the shared MediaPlayerService around phone calls, from a broadcast receiver
 * that hands call-state tracking to an inner PhoneStateListener.
 */
package com.lanrefen.airshare.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Acts only while music is playing. An outgoing call pauses at once. Other broadcasts register a
 * call-state listener that pauses on ringing and resumes on idle, in place of the one registered
 * before.
 */
public class PhoneReceiver extends BroadcastReceiver {
	/**
	 * Static so that a later broadcast, handled by a new receiver object, can unregister the
	 * listener an earlier one left behind.
	 */
	private static PhoneStateListener listener;
	private MediaPlayerService service;
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("receive action : "+ intent.getAction() + "out action : android.intent.action.NEW_OUTGOING_CALL");
		// Nothing happens when no player instance exists or when it is not playing.
		service = MediaPlayerService.getInstance();
		if(service!=null){
			if(service.isPlaying()){
				if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
					System.out.println("拨出");
					service.onCalling();
				} else {
					TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					if (listener != null) {
						// Unregistered first so that only one listener reacts to each call state.
						tm.listen(listener, PhoneStateListener.LISTEN_NONE);
					}
					listener = new MyPhoneStateListener(context);
					tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
				}
			}
		}
	}
	
	class MyPhoneStateListener extends PhoneStateListener{
		private Context context;
		public MyPhoneStateListener(Context context){
			this.context = context;
		}
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// Off-hook only logs, so playback stays paused during the call, and idle resumes it
			// through onBreakCall.
			switch(state){
			case TelephonyManager.CALL_STATE_IDLE:
				System.out.println("挂断");
				// Uses the service captured by the receiver that registered this listener.
				service.onBreakCall();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				System.out.println("接听");
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				System.out.println("来电");
				service.onCalling();
				break;
			}
		}
	}

}
