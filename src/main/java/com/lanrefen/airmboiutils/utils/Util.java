/*
 * Static helpers shared by the app's screens and tasks. The field info carries the chosen server
 * from AsynGetServerIp to AsynRefreshListView. The other methods look up the Wi-Fi gateway, sort
 * names so those starting with a Chinese character fall by their pinyin initial, fetch and scrape
 * pages over HTTP, register the app's broadcast receiver and show a version dialog.
 */
package com.lanrefen.airmboiutils.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import com.lanrefen.airmboiutils.R;
import com.lanrefen.airmboiutils.base.Constants;
import com.lanrefen.airmboiutils.base.DlnaItem;
import com.lanrefen.airmboiutils.base.MacInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Util {
	/**
	 * The field is null until discovery has finished, and AsynRefreshListView dereferences it in
	 * its constructor.
	 */
	public static MacInfo info;
	public static String getBSSIDString(Context cont){
		WifiManager wifiManager = (WifiManager)cont.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wifiManager.getConnectionInfo();
		System.out.println("SSID：" + wi.getSSID() + " BSSID: " + wi.getBSSID());
		// Appending "" returns "null" when there is no BSSID.
		return wi.getBSSID()+"";
	}
	public static String getFtpServerIpAddress(Context cont){
		WifiManager manager = (WifiManager) cont
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo d = manager.getDhcpInfo();
		String gatewayAddress = null;
		// With no DHCP info, a fixed address is returned so callers always get a non-null IP
		// string.
		if (d == null) {
			gatewayAddress = "192.168.0.1";
		} else {
			gatewayAddress = formatIP(d.gateway);
		}
		System.out.println("gateway address : " + gatewayAddress);
		return gatewayAddress;
	}
	public static String formatIP(int IP) {
		return Formatter.formatIpAddress(IP);
	}

	/**
	 * 
	 * @param arrays
	 *            该变量用于存放将要进行排序的字符串
	 */
	public static void sequence(String[] arrays) {
		// Sorts in place. A name starting with a Chinese character gets its pinyin initial and "&"
		// in front, so the China-locale Collator files it by that letter. For example, "北京"
		// becomes "b&北京" for the sort.
		for (int i = 0; i < arrays.length; i++) {
			String str = arrays[i];
			// An empty string gets no prefix and is sorted with the rest.
			if (str.length() == 0) {
				continue;
			} else if (str.substring(0, 1).matches("[\\u4e00-\\u9fa5]+")) {
				arrays[i] = getAlphabet(str) + "&" + str;
			}
		}
		Comparator<Object> com = Collator.getInstance(Locale.CHINA);
		Arrays.sort(arrays, com);
		for (int i = 0; i < arrays.length; i++) {
			String str = arrays[i];
			if (str.contains("&")) {
				// An added prefix is a letter and "&" in front of a Chinese first character; only
				// the prefix is removed, so an "&" in the name stays.
				if (str.indexOf("&") == 1 && str.substring(2).matches("[\\u4e00-\\u9fa5].*")) {
					arrays[i] = str.substring(2);
				}
			}
		}
	}

	/**
	 * Returns the first letter, lowercase and without tone, of the first pinyin reading of the
	 * string's first character. For example, '北' gives "bei" and then "b". Callers pass strings
	 * whose first character is Chinese.
	 */
	public static String getAlphabet(String str) {
		String letter = null;
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		try {
			char stringChar = str.charAt(0);
			String[] names = PinyinHelper.toHanyuPinyinStringArray(stringChar,
					format);
			letter = names[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return letter.substring(0, 1);
	}

	public static void orderFileByName(List<File> fileList) {
		// 按名字进行排序
		Collections.sort(fileList, new Comparator<File>() {
			public int compare(File arg0, File arg1) {
				if (arg0.isDirectory() && arg1.isFile())
					return -1;
				else if (arg0.isFile() && arg1.isDirectory())
					return 1;
				else {
					String str1 = arg0.getName();
					String str2 = arg1.getName();
					boolean isChinese1 = false;
					boolean isChinese2 = false;
					String firstChar1 = str1.substring(0, 1);
					String firstChar2 = str2.substring(0, 1);
					if (firstChar1.matches("[\\u4e00-\\u9fa5]+")) {
						isChinese1 = true;
						firstChar1 = getAlphabet(firstChar1);
					}
					if (firstChar2.matches("[\\u4e00-\\u9fa5]+")) {
						isChinese2 = true;
						firstChar2 = getAlphabet(firstChar2);
					}
					if (isChinese1) {
						str1 = firstChar1 + str1;
					}
					if (isChinese2) {
						str2 = firstChar2 + str2;
					}
					return str1.compareTo(str2);
				}
			}
		});
	}
	/**
	 * One receiver gets both actions, so its onReceive must tell them apart by the intent's
	 * action.
	 */
	public static void registerBroadCastReceiver(Activity act,BroadcastReceiver receiver){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ON_GET_SERVER_IP);
		filter.addAction(Constants.REFRESH_LISTVIEW);
		act.registerReceiver(receiver, filter);
	}
	/**
	 * Waits at most 2 s to connect and 10 s between reads. It returns the body as text, or an
	 * empty string when there is no body. The body is decoded with the platform default charset.
	 * Any request failure is thrown to the caller. A new client is made and shut down on each
	 * call.
	 */
	public static String refreshListData(String requestUrl) throws Exception{
		BasicHttpParams httpParams = new BasicHttpParams();  
        HttpConnectionParams.setConnectionTimeout(httpParams, 2000);  //链接超时  
        HttpConnectionParams.setSoTimeout(httpParams, 10000); //请求超时
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpGet request = new HttpGet(requestUrl);
		HttpResponse response = httpclient.execute(request);
		HttpEntity entity = response.getEntity();
		StringBuffer sb = new StringBuffer();
		if (entity != null) {
			// Decoded as one stream, so a character split across two reads stays whole.
			InputStreamReader in = new InputStreamReader(entity.getContent());
			char[] cache = new char[1024];
			int length = -1;
			while((length = in.read(cache))!=-1){
				sb.append(cache,0,length);
			}
			in.close();
		}
		httpclient.getConnectionManager().shutdown();
		return sb.toString();
	}
	public static List<DlnaItem> parseHtmlByUrl(String url) throws IOException{
		List<DlnaItem> items = new ArrayList<DlnaItem>();
		DlnaItem item = null;
		// The page is fetched by Jsoup with a 5 s timeout.
		Document doc = Jsoup.parse(new URL(url), 5000);
		Elements links = doc.body().getElementsByTag("a");
		for (Element element : links) {
			String requestUrl = url.substring(0, url.lastIndexOf("/")+1)+element.attributes().get("href");
			String resourceName = element.text();
			item = new DlnaItem(requestUrl,resourceName);
			items.add(item);
		}
		return items;
	}
	public static String getAppVersionName(Context context) {  
        String versionName = "";  
        try {  
            // ---get the package info---  
            PackageManager pm = context.getPackageManager();  
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);  
            versionName = pi.versionName;  
            // An empty string is returned when the version name is missing, and also when the
            // lookup throws, since versionName is still "" after the logged exception.
            if (versionName == null || versionName.length() <= 0) {  
                return "";  
            }  
        } catch (Exception e) {  
            Log.e("VersionInfo", "Exception", e);  
        }  
        return versionName;  
    }  
	public static void showVersion(Context context,String applicationName,int icon){
		AlertDialog.Builder builder= new AlertDialog.Builder(context);
		builder.setIcon(icon);
		builder.setTitle(applicationName);
		// The message is the version string resource directly followed by the version name, or by
		// nothing if none is found.
		builder.setMessage(context.getString(R.string.version) + getAppVersionName(context));
		builder.create().show();
	}
}
