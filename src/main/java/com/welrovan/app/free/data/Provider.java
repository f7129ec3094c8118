/*
 * Exposes the app-info and folder tables of DatabaseHelper's database through a ContentProvider.
 * Each call turns its URI and selection into a table, where clause and arguments with UriQuery and
 * runs the matching SQLite operation. After any change it notifies observers when the URI asks for
 * it. Queries register their cursor on their own URI, so notifications for that URI reach the
 * cursor.
 */
package com.welrovan.app.free.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class Provider extends ContentProvider {
	private SQLiteOpenHelper dbHelper;

	/**
	 * Both carry notify=true, so changes made through them notify observers.
	 */
	public static final Uri APP_INFO_URI = Uri.parse("content://com.appvv.haloLauncher.provider/appinfo_table?notify=true");
	public static final Uri FOLDER_INFO_URI = Uri.parse("content://com.appvv.haloLauncher.provider/folderinfo_table?notify=true");

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		UriQuery q = new UriQuery(uri, selection, selectionArgs);
		int rowCount = dbHelper.getWritableDatabase().delete(q.table, q.where, q.args);
		if (rowCount > 0) {
			notifyChangeIfNeeded(uri);
		}
		return rowCount;
	}

	@Override
	public String getType(Uri uri) {
		UriQuery q = new UriQuery(uri, null, null);
		// An empty where clause means the whole table and gives the dir type; a non-empty one
		// gives the item type.
		return TextUtils.isEmpty(q.where) ? ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/" + q.table : ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + q.table;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		UriQuery q = new UriQuery(uri);
		long id = dbHelper.getWritableDatabase().insert(q.table, null, values);
		// SQLite returns -1 on failure and rowids start at 1, so only a real insert notifies. An
		// insert through APP_INFO_URI that gets id 5 notifies .../appinfo_table/5?notify=true.
		if (id > 0) {
			result = ContentUris.withAppendedId(uri, id);
			notifyChangeIfNeeded(result);
		}
		return result;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		UriQuery q = new UriQuery(uri, selection, selectionArgs);

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(q.table);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor result = builder.query(db, projection, q.where, q.args, null, null,
				sortOrder);
		result.setNotificationUri(getContext().getContentResolver(), uri);

		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		UriQuery q = new UriQuery(uri, selection, selectionArgs);
		int rowCount = dbHelper.getWritableDatabase().update(q.table, values,
				q.where, q.args);
		if (rowCount > 0) {
			notifyChangeIfNeeded(uri);
		}
		return rowCount;
	}

	private void notifyChangeIfNeeded(Uri uri) {
		String notify = uri.getQueryParameter("notify");
		// An absent notify parameter also notifies; only a value other than "true" suppresses it.
		if (notify == null || "true".equals(notify)) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}
}
