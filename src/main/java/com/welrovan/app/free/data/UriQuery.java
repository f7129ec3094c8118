package com.welrovan.app.free.data;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Table and where clause of a Provider request: "/table" uses the caller's selection and
 * arguments, "/table/id" selects that row by _id. Query parameters are ignored.
 */
class UriQuery {
	final String table;
	final String where;
	final String[] args;

	UriQuery(Uri uri, String selection, String[] selectionArgs) {
		if (uri.getPathSegments().size() == 1) {
			table = uri.getPathSegments().get(0);
			where = selection;
			args = selectionArgs;
		} else if (uri.getPathSegments().size() == 2 && TextUtils.isEmpty(selection)) {
			table = uri.getPathSegments().get(0);
			where = "_id=" + Long.parseLong(uri.getPathSegments().get(1));
			args = null;
		} else {
			throw new IllegalArgumentException("Invalid URI: " + uri);
		}
	}

	/** For inserts, which only accept "/table". */
	UriQuery(Uri uri) {
		if (uri.getPathSegments().size() != 1) {
			throw new IllegalArgumentException("Invalid URI: " + uri);
		}
		table = uri.getPathSegments().get(0);
		where = null;
		args = null;
	}
}
