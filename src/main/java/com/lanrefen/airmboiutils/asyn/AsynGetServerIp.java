/*
 * Finds the media server on the local network and records it in the static Util.info, then
 * broadcasts ON_GET_SERVER_IP. A UDP query runs in the background behind a dialog the user cannot
 * cancel. Back on the UI thread, the replies are sorted and one is chosen. Each reply has the form
 * mode&mac[&ip[&extra]]. A non-repeater whose MAC equals localMac wins first. Otherwise a lone
 * repeater is taken, several repeaters go to the user, and no candidate falls back to router mode
 * at the DHCP gateway.
 */
package com.lanrefen.airmboiutils.asyn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.lanrefen.airmboiutils.R;
import com.lanrefen.airmboiutils.base.Constants;
import com.lanrefen.airmboiutils.base.MacInfo;
import com.lanrefen.airmboiutils.custom.CustomDialog;
import com.lanrefen.airmboiutils.udp.ConnectUtil;
import com.lanrefen.airmboiutils.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("deprecation")
public class AsynGetServerIp extends AsyncTask<String, Integer, Boolean>{
	private Context context;
	private Dialog dialog;
	private Intent intent;
	private Set<String> gateways;
	private List<MacInfo> APArray;
	private List<MacInfo> repeaterArray;
	private String localMac;

	public AsynGetServerIp(Context context,String mac){
		this.context = context;
		// Appending "" turns a null argument into "null", so the equals calls on localMac never
		// throw. Reply MACs are lowercased before comparing, so localMac only matches if it is
		// passed in lowercase.
		this.localMac = mac + "";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new CustomDialog(context, R.style.dialog_fullscreen_notitle);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		ConnectUtil util = new ConnectUtil();
		// The result is always true and onPostExecute ignores it; whether any server answered is
		// read only from the size of gateways.
		gateways = util.getServiceIpAddress();
		return true;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Selection runs here, on the UI thread, because it may open an AlertDialog.
		selectGatewayLogic();
		dialog.dismiss();
	}

	public void sendBroadcastReceiver(String action){
		this.intent = new Intent(action);
		context.sendBroadcast(intent);
	}

	public void selectGatewayLogic(){
		// Every set size is covered. With no replies, ROUTER_MODE and the DHCP gateway
		// address are used.
		if(gateways.size() == 0){
			Util.info = new MacInfo(Constants.ROUTER_MODE, null, Util.getFtpServerIpAddress(context),null);
			sendBroadcastReceiver(Constants.ON_GET_SERVER_IP);
		}else if(gateways.size() ==1){
			parseSingleServerIp();
			sendBroadcastReceiver(Constants.ON_GET_SERVER_IP);
		}else if(gateways.size()>1){
			parseMultipleIpLogic();
		}
	}

	public void parseMultipleIpLogic(){
		APArray = new ArrayList<MacInfo>();
		repeaterArray = new ArrayList<MacInfo>();
		for (String ip : gateways) {
			// reply format: mode&mac[&ip[&extra]]
			String[] strs =  ip.split("&");
			if (strs.length < 2) {
				continue;
			}
			MacInfo info;
			if (strs.length<3) {
				info =  new MacInfo(strs[0], strs[1].toLowerCase(), Util.getFtpServerIpAddress(context), "");
			}else if (strs.length==3) {
				info = new MacInfo(strs[0], strs[1].toLowerCase(), strs[2], "");
			}else {
				info = new MacInfo(strs[0], strs[1].toLowerCase(), strs[2], strs[3]);
			}
			if(Constants.REPEATER_MODE.equals(info.getMode())){
				repeaterArray.add(info);
				continue;
			}
			APArray.add(info);
		}
		// A non-repeater reply whose MAC is not this device's own is never chosen.
		for (MacInfo info : APArray) {
			if(localMac.equals(info.getMac())){
				Util.info = info;
				sendBroadcastReceiver(Constants.ON_GET_SERVER_IP);
				return;
			}
		}
		if(repeaterArray.size() == 0){
			Util.info = new MacInfo(Constants.ROUTER_MODE, null, Util.getFtpServerIpAddress(context),null);
			sendBroadcastReceiver(Constants.ON_GET_SERVER_IP);
		}else if(repeaterArray.size() == 1){
			Util.info = repeaterArray.get(0);
			sendBroadcastReceiver(Constants.ON_GET_SERVER_IP);
		}else if(repeaterArray.size() >= 2){
			// With two or more repeaters, the broadcast is sent only from the list's click
			// handler, after the user picks one.
			showSelectIpDialog();
		}
	}

	public void showSelectIpDialog(){
		// The list shows only MAC strings, in repeaterArray order, so the clicked index maps
		// straight back to that entry.
		String [] operates = new String[repeaterArray.size()];
		for (int i = 0; i < repeaterArray.size(); i++) {
			operates[i] = repeaterArray.get(i).getMac();
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
				.setTitle(R.string.select_server)
				.setItems(operates, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Util.info = repeaterArray.get(which);
						sendBroadcastReceiver(Constants.ON_GET_SERVER_IP);
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public void parseSingleServerIp(){
		String ssidOrIp = gateways.iterator().next();
		String[] strs = ssidOrIp.split("&");
		if (strs.length < 2) {
			Util.info = new MacInfo(Constants.ROUTER_MODE, null, Util.getFtpServerIpAddress(context),null);
		}else if (strs.length < 3) {
			Util.info = new MacInfo(strs[0], strs[1].toLowerCase(), Util.getFtpServerIpAddress(context),"");
		}else if (strs.length==3) {
			Util.info = new MacInfo(strs[0], strs[1].toLowerCase(), strs[2],"");
		}else {
			if (Constants.REPEATER_MODE.equals(strs[0])) {
				Util.info = new MacInfo(strs[0], strs[1], strs[2], strs[3]);
			}else {
				if (localMac.equals(strs[1].toLowerCase())) {
					Util.info = new MacInfo(strs[0], strs[1].toLowerCase(), strs[2], strs[3]);
				}else {
					Util.info = new MacInfo(strs[0], strs[1], Util.getFtpServerIpAddress(context), null);
				}
			}
		}
	}
}
