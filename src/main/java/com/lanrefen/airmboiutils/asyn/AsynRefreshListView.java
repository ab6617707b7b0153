/*
 * Asks the chosen server to refresh its shared content. If the reply's JSON field "result" is "0",
 * it downloads the category page and turns its links into a list of items. Util.info must already
 * hold the server (set by AsynGetServerIp), since the constructor reads its ip. On the UI thread,
 * success broadcasts REFRESH_LISTVIEW and failure shows a toast.
 */
package com.lanrefen.airmboiutils.asyn;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanrefen.airmboiutils.R;
import com.lanrefen.airmboiutils.base.Constants;
import com.lanrefen.airmboiutils.base.DlnaItem;
import com.lanrefen.airmboiutils.custom.CustomDialog;
import com.lanrefen.airmboiutils.utils.Util;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AsynRefreshListView extends AsyncTask<String, Integer, Boolean>{
	private Context context;
	private Dialog dialog;
	private List<DlnaItem> list;
	private String requestUrl;
	private String refreshCategoriesUrl;

	public AsynRefreshListView(Context context,String categoryItem){
		this.context = context;
		this.requestUrl = "http://"
				+ Util.info.getIp()
				+ Constants.refreshAddress;
		this.refreshCategoriesUrl = "http://"
				+ Util.info.getIp()
				+ categoryItem;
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
		boolean result = false;
		try {
			// When the response has no body, refreshListData returns an empty string. JSONObject
			// then fails to parse it, and the catch below turns that into false.
			String refreshResult = Util.refreshListData(requestUrl);
			System.out.println("refresh data result : "+refreshResult);
			if(refreshResult == null){
				return false;
			}else {
				result = excuteRefresh(refreshResult);
			}
		} catch (Exception e) {
			// Any network, parse or missing-key error ends as a failed refresh, never as a crash.
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		dialog.dismiss();
		if (result) {
			Intent intent = new Intent(Constants.REFRESH_LISTVIEW);
			context.sendBroadcast(intent);
		} else {
			Toast.makeText(context, R.string.refresh_failure, Toast.LENGTH_LONG).show();
		}
	}

	public boolean excuteRefresh(String refreshResult) throws JSONException, IOException{
		boolean result = false;
		JSONObject jsonObj = new JSONObject(refreshResult);
		if ("0".equals(jsonObj.getString("result"))) {
			list = Util.parseHtmlByUrl(refreshCategoriesUrl);
			result = true;
		}
		return result;
	}
	/**
	 * The list stays null until a refresh reply has result "0".
	 */
	public List<DlnaItem> getList() {
		return list;
	}

	public void setList(List<DlnaItem> list) {
		this.list = list;
	}
}
