package com.obnelix.dailysuccess.DataProvider;

import android.content.ContentProvider;
import android.content.ContentResolver;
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
import com.obnelix.dailysuccess.MyApp;

/**
 * A content provider for the actions table.
 */
public class MyContentProvider extends ContentProvider {
    private static final String TAG = MyContentProvider.class.getSimpleName();

    // (1) add the URI of your provider
    static final String AUTHORITY = "com.obnelix.dailysuccess.DataProvider.Provider";
    static final String URL = "content://" + AUTHORITY + "/actions";
    static final Uri CONTENT_URI = Uri.parse(URL);


    /**
     * URI_MATCHER related: a table to hold the URIs
     */
    private static final int ACTIONS = 1;
    private static final int ACTIONS_ID = 2;

    private static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // The literal is AUTHORITY's value, so CONTENT_URI reaches the cases below.
        URI_MATCHER.addURI("com.obnelix.dailysuccess.DataProvider.Provider", "actions", ACTIONS); // URI by authority
        // "#" matches only a numeric segment, so actions/12 resolves to ACTIONS_ID while
        // actions/abc matches nothing.
        URI_MATCHER.addURI("com.obnelix.dailysuccess.DataProvider.Provider", "actions/#", ACTIONS_ID);  // = include all IDs
    }

    /**
     * database related: add a database reference
     */
    private DatabaseHelper dbHelper = null;

    /** Constructor
     *
     */
    public MyContentProvider() { }


    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded. No database handle is taken here; each
        // request fetches its own from dbHelper.
        dbHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    /**
     * Only the whole-table URI is served here. An item URI such as actions/12 throws, and so do
     * insert, update and delete; only getType recognises it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        SQLiteDatabase myDB = dbHelper.getReadableDatabase();

        // query takes the parameters of a SQL query and returns a cursor
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // check the type of uri being fired
        switch(URI_MATCHER.match(uri)) {
            case (ACTIONS):
                // query all
                qb.setTables("actions");
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);     // in case of other uri ...
        }

        // sort order
        String orderBy;
        // isEmpty is true for both null and "", so either falls back to ascending my_order. That
        // column must exist in actions.
        if(TextUtils.isEmpty(sortOrder)) {
            orderBy = "my_order ASC";
        } else {
            orderBy = sortOrder;
        }

        // call myDB and retrieve the data
        Cursor myCursor = qb.query(myDB, projection, selection, selectionArgs, null, null, orderBy);

        // watch the uri for data changes
        myCursor.setNotificationUri(getContext().getContentResolver(), uri);

        // The cursor's observer also covers descendant URIs, so the notifyChange on actions/<id>
        // in insert refreshes a cursor opened on actions.
        return myCursor;
    }

    /**
     * Answers for both list and item URIs, although the data methods accept only the list URI.
     */
    @Override
    public String getType(Uri uri) {
        String myContentType;

        // check the type of uri being fired
        switch(URI_MATCHER.match(uri)) {
            case (ACTIONS):
                // dir means list of things
                myContentType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.obnelix.dailysuccess_actions";
                break;
            case (ACTIONS_ID):
                // item means a single item
                myContentType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.obnelix.dailysuccess_actions";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);     // in case of other uri ...
        }

        return myContentType;
    }

    /**
     * @param      uri :  the URI to insert
     * @param      values : the field-value pair
     * @return     will return the uri that has been passed in, with the record ID appended
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // initialize variable
        long rowID;
        Uri myContentURI;

        // get the row id
        switch(URI_MATCHER.match(uri)) {
            case (ACTIONS):
                // obtain an ref to the database
                SQLiteDatabase myDB = dbHelper.getWritableDatabase();

                // insert the record to DB
                rowID = myDB.insert("actions", null, values);

                // return the URI plus the recordID
                if(rowID > 0) {
                    // when exit successfully, we need to notify it
                    myContentURI = ContentUris.withAppendedId(uri, rowID);

                    // notify the registered observers
                    getContext().getContentResolver().notifyChange(myContentURI, null);
                } else {
                    // SQLiteDatabase.insert returns -1 on failure and row IDs start at 1, so any
                    // value up to 0 counts as a failed insert and nothing is notified.
                    throw new SQLException("Problem while inserting into uri: " + uri);
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);     // in case of other uri ...
        }

        // Example: an insert that creates row 5 returns the request URI with "/5" appended.
        return myContentURI;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // get a ref to DB
        SQLiteDatabase myDB = dbHelper.getWritableDatabase();
        int myReturnVal = 0;

        switch (URI_MATCHER.match(uri)) {
            case (ACTIONS):
                // A null selection removes every row in actions.
                myReturnVal = myDB.delete("actions", selection, selectionArgs);
                // Observers are told only when at least one row was removed, so a delete that
                // matches nothing triggers no requery.
                if(myReturnVal > 0) {
                    // notification
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);     // in case of other uri ...
        }

        return myReturnVal;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                       String[] selectionArgs) {

        MyApp.log(TAG, "in content provider update now");
        // get a ref to DB
        SQLiteDatabase myDB = dbHelper.getWritableDatabase();
        int myReturnVal = 0;

        switch (URI_MATCHER.match(uri)) {
            case (ACTIONS):
                myReturnVal = myDB.update("actions", values, selection, selectionArgs);
                // As with delete, observers are told only when at least one row changed.
                if(myReturnVal > 0) {
                    // notification
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);     // in case of other uri ...
        }

        return myReturnVal;
    }

}
