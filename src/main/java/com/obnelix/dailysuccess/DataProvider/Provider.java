/*
 * Serves the "actions" table of the app's DatabaseHelper through content URIs under one authority:
 * a collection URI ending in "actions" and a single-row URI that adds one more path segment. Each
 * operation maps the URI to a code through URI_MATCHER, narrows single-row requests by the _id
 * column parsed from the last segment, runs the matching SQLiteDatabase call and signals changes
 * on a URI through the ContentResolver. Query cursors watch the request URI, so changes signalled
 * there reach them. onCreate must run first, since it sets the helper every other method reads.
 */
package com.obnelix.dailysuccess.DataProvider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.obnelix.dailysuccess.DatabaseHelper;
import com.obnelix.dailysuccess.MyApp;

public class Provider extends ContentProvider {
    private static final String TAG = Provider.class.getSimpleName();

    /**
     * database related: add a database reference
     */
    private DatabaseHelper dbHelper;

    /**
     * 1. for URI matcher
     */
    public static final UriMatcher URI_MATCHER;

    /**
     * This static block will set the uri matcher.
     * In the help of the uri matcher, different uri can be parsed into the query() method.
     */
    static {
        // Codes 100 and 200 are the values every switch below tests; "*" accepts any text in the
        // last segment, so a non-numeric one passes the matcher and only fails later when
        // ContentUris.parseId throws NumberFormatException.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // for all the records
        matcher.addURI("com.obnelix.dailysuccess.DataProvider.Provider", "actions", 100);

        // for single record
        matcher.addURI("com.obnelix.dailysuccess.DataProvider.Provider", "actions/*", 200);

        URI_MATCHER = matcher;
    }

    /**
     * 2. override onCreate()
     */
    @Override
    public boolean onCreate() {
        // The helper is fetched once here and shared by all methods, all of which call it without
        // a null check.
        dbHelper = DatabaseHelper.getInstance(getContext());

        return true;
    }

    /**
     * 2.1 define the getType()
     */
    @Override
    public String getType(Uri uri) {
        int uriType = URI_MATCHER.match(uri);
        String mimeType = null;

        switch (uriType) {
            case 100:
                // all records
                mimeType = "vnd.android.cursor.dir/vnd.com.obnelix.dailysuccess_actions";
                break;

            case 200:
                // single record
                mimeType = "vnd.android.cursor.item/vnd.com.obnelix.dailysuccess_actions";
                break;

            // Unlike query, getType rejects an unmatched URI with an exception instead of
            // returning null.
            default:
                throw new UnsupportedOperationException("URI " + uri + " is not supported.");
        }

        return mimeType;
    }

    /**
     * 2.2 override query()
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // c stays null for an unmatched URI, so query returns null rather than throwing, and the
        // null check below skips the notification registration.
        Cursor c = null;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder;

        // sortOrder is passed through unchanged in both cases; when it is null no ORDER BY is
        // added, so row order is left to SQLite.
        switch (URI_MATCHER.match(uri)) {
            case 100:
                // use all the table (actions)
                queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("actions");

                // execute query method
                c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                break;

            case 200:
                int id = (int) ContentUris.parseId(uri);

                // use all the table (actions)
                queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("actions");

                // select one record
                queryBuilder.appendWhere(android.provider.BaseColumns._ID + "=" + id);
                c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                break;

            default:
                // nothing to do, c is null
        }

        // watch the uri for data changes
        if (c != null) {
            // Registering on the request URI lets observers re-query when notifyChange is later
            // called on that URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }
    /**
     * 2.3 override insert()
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriType = URI_MATCHER.match(uri);
        String id;

        switch (uriType) {
            case 100:

                long returnId = db.insert("actions", null, values);

                // SQLiteDatabase.insert returns -1 on failure; then no change is signalled, yet
                // the method still returns normally with id set to "-1", so the caller gets a URI
                // ending in -1 instead of an exception.
                if (returnId != -1) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                id = String.valueOf(returnId);

                break;

            default:
                throw new UnsupportedOperationException("URI: " + uri + " not supported.");
        }

        // The result is built from UriConstants.CONTENT_URI, not from the incoming uri; a new row
        // id of 12 yields that base with "/12" appended.
        return UriConstants.CONTENT_URI.buildUpon().appendPath(id).build();
    }

    /**
     * 2.4 override delete()
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int uriType = URI_MATCHER.match(uri);
        // The default case throws, so -1 never survives a matched call; since delete returns a
        // count of zero or more, observers are notified even when nothing was removed.
        int rowsDeleted = -1;

        switch (uriType) {
            case 100:
                rowsDeleted = db.delete("actions", selection, selectionArgs);
                break;

            case 200:
                // parsed as a number so the path segment cannot inject SQL
                long id = ContentUris.parseId(uri);

                if (TextUtils.isEmpty(selection)) {
                    // Deleting actions/5 with selection "done=1" runs "_id=5 AND done=1"; with no
                    // selection only "_id=5" is used, so the _id limit always applies.
                    selection = android.provider.BaseColumns._ID + "=" + id;
                } else {
                    selection = android.provider.BaseColumns._ID + "=" + id
                            + " AND " + selection;
                }

                rowsDeleted = db.delete("actions", selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        if (rowsDeleted != -1) {
            // call the notification content observers
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsDeleted;
    }

    /**
     * 2.5 override update()
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        MyApp.log(TAG, "in content provider update now");
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int uriType = URI_MATCHER.match(uri);
        int rowsUpdated;

        switch (uriType) {
            case 100:

                rowsUpdated = db.update("actions", values, selection, selectionArgs);
                break;

            case 200:

                // parsed as a number so the path segment cannot inject SQL
                long id = ContentUris.parseId(uri);

                // Same narrowing as delete: the parsed id always limits the update to one row,
                // with any caller selection added by AND.
                if (TextUtils.isEmpty(selection)) {
                    selection = android.provider.BaseColumns._ID + "=" + id;
                } else {
                    selection = android.provider.BaseColumns._ID + "=" + id + " AND " + selection;
                }

                rowsUpdated = db.update("actions", values, selection, selectionArgs);
                break;

            default:
                throw new UnsupportedOperationException("URI: " + uri + " not supported.");
        }

        // Update signals observers only when at least one row changed, unlike delete, which also
        // signals after a count of zero.
        if (rowsUpdated > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;
    }


}
