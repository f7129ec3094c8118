/*
 * Serves every URI from one table in a private SQLite database made when the provider is created:
 * queries hand projection, selection, arguments and order straight to it, inserts add a row and
 * then notify, and update, delete and getType do nothing.
 */
package com.welrovan.app.free;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stands in for a system provider (SMS, MMS, call log, contacts, media) in tests: one in-memory
 * table with the columns the app reads; the query's own selection and arguments filter it, and an
 * insert tells the provider's observers.
 */
public class TableProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null path opens an in-memory database, so each provider instance starts with an empty
		// table and keeps nothing after it.
		db = SQLiteDatabase.create(null);
		// Untyped columns take any value and the table has no key, so repeated inserts of the same
		// values all stay as separate rows.
		db.execSQL("CREATE TABLE t (type INTEGER, read INTEGER, new INTEGER, date INTEGER, display_name, data1, mimetype,"
				+ " _display_name, _data, mime_type, media_type INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query("t", projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		db.insert("t", null, values);
		// The notify comes after the write, so an observer that queries again finds the new row.
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
