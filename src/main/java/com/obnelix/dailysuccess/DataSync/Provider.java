/*
 * Routes content URIs for the "actions", "goals" and "settings" tables to the shared
 * DatabaseHelper database. A static UriMatcher gives each table URI a list code and each table URI
 * plus one path segment an item code; every method switches on that code and handles only the
 * cases it lists. query serves actions and single actions, insert serves actions and settings,
 * delete serves the three whole tables, and update serves actions and goals, whole or by id.
 * Unlisted codes throw, except in query, which returns null.
 */
package com.obnelix.dailysuccess.DataSync;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.obnelix.dailysuccess.DatabaseHelper;

import java.util.ArrayList;

public class Provider extends ContentProvider {

    //Content provider authority
    private static final String AUTHORITY = "com.obnelix.dailysuccess.DataSync.Provider";

    //Create the constants used to differentiate between the different URI
    //requests.
    private static final int actions = 100;
    /**
     * Each table has a list code and an item code; the values only need to be distinct for the
     * switches.
     */
    private static final int actions_id = 200;

    private static final int goals = 300;
    private static final int goals_id = 400;

    private static final int settings = 500;
    private static final int settings_id = 600;


    public static final UriMatcher uriMatcher;

    //A URI ending in a table name matches all rows of that table, and one
    //with a trailing '/[rowID]' matches a single row.

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "actions", actions);
        uriMatcher.addURI(AUTHORITY, "actions" + "/*", actions_id);

        uriMatcher.addURI(AUTHORITY,
                "goals" ,
                goals);
        uriMatcher.addURI(AUTHORITY,
                "goals" + "/*",
                goals_id);

        uriMatcher.addURI(AUTHORITY, "settings", settings);
        uriMatcher.addURI(AUTHORITY, "settings/*", settings_id);
    }

    private DatabaseHelper dbHelper;

    /**
     * The system builds providers through a public no-argument constructor; setup waits for
     * onCreate.
     */
    public Provider() {
    }

    @Override
    public boolean onCreate() {
        //Construct the underlying database.
        dbHelper = DatabaseHelper.getInstance(getContext());

        return true;
    }

    @Override
    public String getType(Uri uri) {
        String type;

        switch (uriMatcher.match(uri)) {
            case actions:
                type = "vnd.android.cursor.dir/vnd.com.obnelix.dailysuccess_actions";
                break;
            case actions_id:
                type = "vnd.android.cursor.item/vnd.com.obnelix.dailysuccess_actions";
                break;

            case goals:
                type = "vnd.android.cursor.dir/vnd.com.obnelix.dailysuccess_goals";
                break;
            case goals_id:
                type = "vnd.android.cursor.item/vnd.com.obnelix.dailysuccess_goals";
                break;

            case settings:
                type = "vnd.android.cursor.dir/vnd.com.obnelix.dailysuccess_settings";
                break;
            case settings_id:
                type = "vnd.android.cursor.item/vnd.com.obnelix.dailysuccess_settings";
                break;
            default:
                // Unknown URIs here raise UnsupportedOperationException, as in insert and update,
                // whereas delete raises IllegalArgumentException.
                throw new UnsupportedOperationException("URI " + uri + " is not supported.");

        }

        return type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        SQLiteQueryBuilder sqLiteQueryBuilder;

        switch (uriMatcher.match(uri)) {
            case actions:
                sqLiteQueryBuilder = new SQLiteQueryBuilder();
                sqLiteQueryBuilder.setTables("actions");
                cursor = sqLiteQueryBuilder.query(database,
                        projection, selection, selectionArgs, null, null,
                        sortOrder);

                break;

            case actions_id:
                // ".../actions/42" parses to 42 and adds "_id=42", which SQLiteQueryBuilder ANDs
                // with the caller's selection; ids beyond int range are truncated by the cast.
                int id = (int) ContentUris.parseId(uri);
                sqLiteQueryBuilder =  new SQLiteQueryBuilder();
                sqLiteQueryBuilder.setTables("actions");
                sqLiteQueryBuilder.appendWhere("_id="+id);
                cursor = sqLiteQueryBuilder.query(database,
                        projection, selection, selectionArgs, null, null,
                        sortOrder);


                break;

            default:
                // Goals, settings and unknown URIs leave cursor null.
                break;

        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        Uri returnUri;
        switch (uriMatcher.match(uri)) {
            case actions:
                long actionRowId = database.insert("actions",
                        null, values);

                // Observers are notified only for a real row id, but the returned URI is built
                // either way from ActionsEntry.CONTENT_URI: row 5 gives ".../5", and a failed
                // insert ends in "-1".
                if(actionRowId != -1){
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                 returnUri = ActionsEntry.CONTENT_URI.buildUpon()
                        .appendPath(String.valueOf(actionRowId)).build();
                break;
            // Settings mirror the actions branch; a goals insert reaches default and throws.
            case settings:

                long settingsRowId = database.insert("settings",
                        null, values);
                if(settingsRowId != -1){
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                 returnUri = SettingsEntry.CONTENT_URI.buildUpon().appendPath(String.valueOf(settingsRowId)).build();
                break;
            default:
                throw new UnsupportedOperationException("URI: "
                        + uri + " not supported.");
        }

        return returnUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int rowsDeleted;

        switch (uriMatcher.match(uri)) {
            // Item URIs are not handled here and fall to the IllegalArgumentException.
            case actions:
                rowsDeleted = database.delete("actions",
                        selection,
                        selectionArgs);

                // A row count is never below 0, so this test passes even when nothing was deleted,
                // and observers are notified after every delete.
                if(rowsDeleted != -1){
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                break;


            case settings:
                rowsDeleted = database.delete("settings",
                        selection,
                        selectionArgs);

                if(rowsDeleted != -1){
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                break;

            case goals:
                rowsDeleted = database.delete("goals",
                        selection,
                        selectionArgs);

                if(rowsDeleted != -1){
                    getContext().getContentResolver().notifyChange(uri, null);
                }



                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }



        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int rowsUpdated;

        String recordId;

        switch (uriMatcher.match(uri)) {
            case actions:


                rowsUpdated = database.update("actions",
                        values,
                        selection,
                        selectionArgs);
                break;
            case actions_id:


                // The segment becomes a quoted SQL literal, so ".../actions/9" gives "_id='9'"; a
                // caller selection is then joined with AND, and selectionArgs bind only to that
                // caller part.
                recordId = "_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());


                rowsUpdated = database.update("actions",
                        values,
                        (!TextUtils.isEmpty(selection) ?
                                (recordId + " AND " + selection) : recordId),
                        selectionArgs);
                break;


            case goals:
                rowsUpdated = database.update("goals",
                        values,
                        selection,
                        selectionArgs);
                break;
            case goals_id:
                recordId = "_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());

                rowsUpdated = database.update("goals",
                        values,
                        (!TextUtils.isEmpty(selection) ?
                                (recordId + " AND " + selection) : recordId),
                        selectionArgs);

                break;
            default:
                throw new UnsupportedOperationException("URI: "
                        + uri + " not supported.");
        }

        //Notify any observers of the change in the data set.
        if (rowsUpdated>0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }


        return rowsUpdated;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // The base implementation applies each operation in order through this provider's insert,
        // update and delete, without wrapping them in a database transaction.
        return super.applyBatch(operations);
    }
}
