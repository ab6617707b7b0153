package com.lanrefen.airshare.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: whether the guide was passed, and the FTP path that was cut.
 */
public class SavePreferencesData {
	private SharedPreferences preferences;

	public SavePreferencesData(Context context) {
		preferences = context.getSharedPreferences("airshare", Context.MODE_PRIVATE);
	}

	public boolean getBooleanData(String key) {
		return preferences.getBoolean(key, false);
	}

	public void saveBooleanData(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public String getStringData(String key) {
		return preferences.getString(key, null);
	}

	public void saveStringData(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
