/*
 * Exposes the "actions" table through a ContentProvider backed by the shared DatabaseHelper. A
 * static UriMatcher maps ".../actions" to the list code and ".../actions/<number>" to the item
 * code. query, insert, delete and update accept only the list code and throw
 * IllegalArgumentException otherwise, while getType also answers item URIs. Successful writes
 * notify observers of the affected URI, and query cursors watch the request URI so they receive
 * those notifications.
 */
package com.obnelix.dailysuccess.DataSync;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.obnelix.dailysuccess.DatabaseHelper;

public class MyContentProvider extends ContentProvider {

	private static final UriMatcher uriMatcher;

	// used for the UriMatcher
	private static final int my_data_list = 1;
	private static final int my_data_id = 2;

	private DatabaseHelper dbHelper = null;

	/**
	 * Its authority differs from AUTHORITY, so the matcher gives this URI NO_MATCH and every
	 * method here except onCreate would throw for it.
	 */
	static final Uri contentUri = Uri.parse("content://com.obnelix.dailysuccess.ContentProvider.MyContentProvider/actions");

	// Content provider authority
	public static final String AUTHORITY = "com.obnelix.dailysuccess.DataSync.Provider";

	// path to the actions table
	public static final String actions = "actions";

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, actions, my_data_list);
		// "#" matches only a numeric segment: ".../actions/12" gives my_data_id, while
		// ".../actions/abc" gives NO_MATCH.
		uriMatcher.addURI(AUTHORITY, "actions/#", my_data_id);
	}

	/**
	 * Gets the shared dbHelper instance used for all transactions
	 */
	@Override
	public boolean onCreate() {
		dbHelper = DatabaseHelper.getInstance(getContext());
		return true;
	}

	/**
	 * Query the dbHelper. Inputs: uri -- path to our data selection -- field
	 * names for the WHERE clause selectionArgs -- values for the WHERE clause
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor cursor;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// Set table to query based on the URI
		switch (uriMatcher.match(uri)) {
		case my_data_list:
			queryBuilder.setTables("actions");
			break;

		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		// If no sort order is specified use the default
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			// An empty or null sortOrder falls back to ascending my_order.
			orderBy = "my_order ASC";
		} else {
			orderBy = sortOrder;
		}

		// Using SQLiteQueryBuilder instead of query() method
		cursor = queryBuilder.query(db, projection, selection, selectionArgs,
				null, null, orderBy);

		// Set the cursor to listen for changes to our URI
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;

	}

	@Override
	public String getType(Uri uri) {
		String type;
		switch (uriMatcher.match(uri)) {
		case my_data_list:
			type = "vnd.android.cursor.dir/vnd.com.obnelix.dailysuccess_actions";
			break;
		case my_data_id:
			type = "vnd.android.cursor.item/vnd.com.obnelix.dailysuccess_actions";
			break;

		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return type;

	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = 0;
		Uri contentUri = null;

		// Make sure the URI matches
		if (uriMatcher.match(uri) == my_data_list) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			id = db.insert("actions", null, values);
			// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts; row 7
			// returns ".../actions/7", and a failure throws SQLException instead of returning
			// null.
			if (id > 0) {
				contentUri = ContentUris.withAppendedId(uri, id);
				getContext().getContentResolver().notifyChange(contentUri, null);
				return contentUri;
			}else{
				throw new SQLException("Problem while inserting into uri: "+ uri);
			}
		}else{
			throw new IllegalArgumentException("Unsupported URI for insertion: "+ uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int delCount = 0;

		switch (uriMatcher.match(uri)) {
		case my_data_list:
			delCount = db.delete("actions", selection,
					selectionArgs);
			// Observers are only notified when at least one row was removed; a null selection
			// deletes every row and returns their count.
			if (delCount > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		return delCount;
	}

	@Override
	public int update(final Uri uri, final ContentValues values,
			final String selection, final String[] selectionArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int updateCount = 0;

		switch (uriMatcher.match(uri)) {
		case my_data_list:

			updateCount = db.update("actions", values,
					selection, selectionArgs);

			if (updateCount > 0) {

				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		return updateCount;

	}

	}
