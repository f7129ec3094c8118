/*
 * Opens the SQLite file "laucher.db" at version 1 and creates two tables, one for app entries and
 * one for folders, each with page, position and icon columns.
 */
package com.welrovan.app.free.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {

	private Context context;

	public DatabaseHelper(Context context) {
		super(context, "laucher.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS appinfo_table "
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "package VARCHAR, activity VARCHAR, title VARCHAR, folder_id LONG, page INTEGER, position INTEGER, issystem INTEGER, icon BLOB)");

		db.execSQL("CREATE TABLE IF NOT EXISTS folderinfo_table "
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "folder_id LONG, title VARCHAR, page INTEGER, position INTEGER, icon BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs onCreate again for any old version other than 1. IF NOT EXISTS keeps existing
		// tables and their columns unchanged.
		if (oldVersion != 1) {
			onCreate(db);
		}
	}

}
