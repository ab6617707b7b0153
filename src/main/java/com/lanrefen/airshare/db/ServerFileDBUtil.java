/*
 * Stores one row per downloaded file, keyed by its local path. save writes a ServerFile and
 * replaces any row with the same key. queryByLocalPath reads one row or all of them back, and
 * deleteByLocalPath drops one.
 */
package com.lanrefen.airshare.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrefen.airshare.base.ServerFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Records of downloaded files, read by the sync.
 */
public class ServerFileDBUtil extends SQLiteOpenHelper {

	public ServerFileDBUtil(Context context) {
		super(context, "server_file.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because local_path is the primary key, replace in save overwrites a file's earlier row
		// and adds no second one.
		db.execSQL("CREATE TABLE server_file (local_path TEXT PRIMARY KEY, server_path TEXT, modification TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * A null path gives every row.
	 */
	public List<ServerFile> queryByLocalPath(String localPath) {
		List<ServerFile> list = new ArrayList<ServerFile>();
		Cursor cursor = getReadableDatabase().query("server_file", null,
				localPath == null ? null : "local_path = ?",
				localPath == null ? null : new String[] { localPath }, null, null, null);
		while (cursor.moveToNext()) {
			// The query asks for all columns, so indexes 0 to 2 follow the order in CREATE TABLE:
			// local path, server path, modification.
			list.add(new ServerFile(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
		}
		cursor.close();
		return list;
	}

	public void deleteByLocalPath(String localPath) {
		// A path with no row deletes nothing and raises no error.
		getWritableDatabase().delete("server_file", "local_path = ?", new String[] { localPath });
	}

	/**
	 * Writes the row of a file, replacing any earlier one.
	 */
	public void save(ServerFile file) {
		ContentValues values = new ContentValues();
		values.put("local_path", file.getLocalPath());
		values.put("server_path", file.getServerPath());
		values.put("modification", file.getModificationOnServer());
		getWritableDatabase().replace("server_file", null, values);
	}
}
