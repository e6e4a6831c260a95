/*
 * Exposes the app's SQLite tables actions, goals, settings and goals_actions through content URIs.
 * Each call gets a database from the shared DatabaseHelper, maps the URI to a numeric code with
 * the static matcher, and runs the table operation for that code. It then notifies observers of
 * the same URI. Item URIs end in an id that becomes an id condition ANDed with the caller's
 * selection. RAW URIs run the caller's selection as a complete SQL statement. Each operation
 * supports only some codes: unknown ones throw, except in query, which returns null.
 */
package com.obnelix.dailysuccess.content_provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.obnelix.dailysuccess.DatabaseHelper;

import java.util.ArrayList;

import contracts.ActionsContract;
import contracts.GoalsActionsContract;
import contracts.GoalsContract;
import contracts.SettingsContract;

import app.flutter.AppHelper;

public class Provider extends ContentProvider {
    private static final String logTag = Provider.class.getSimpleName();

    /**
     * Assigned once in the static block at the end of the class, so it is ready before any
     * provider method runs.
     */
    public static final UriMatcher uriMatcher;

    private DatabaseHelper dbHelper;

    /**
     * Codes follow one pattern: the table is x00, RAW is x50 and the wildcard item is the next
     * hundred. UriMatcher takes the first matching child in the order they were added, so each
     * "RAW" path must be registered before the "*" path for the same table, or RAW would be read
     * as an item id. The "*" wildcard accepts any text, so a non-numeric id still matches and
     * later fails in Integer.parseInt.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI("com.obnelix.dailysuccess.content_provider.Provider", "actions", 100);
        matcher.addURI("com.obnelix.dailysuccess.content_provider.Provider", "actions/RAW", 150);
        matcher.addURI("com.obnelix.dailysuccess.content_provider.Provider", "actions/*", 200);

        matcher.addURI("com.obnelix.dailysuccess.content_provider.Provider", "goals", 300);
        matcher.addURI("com.obnelix.dailysuccess.content_provider.Provider", "goals/RAW", 350);
        matcher.addURI("com.obnelix.dailysuccess.content_provider.Provider", "goals/*", 400);

        matcher.addURI("com.obnelix.dailysuccess.content_provider.Provider", "settings", 500);
        matcher.addURI("com.obnelix.dailysuccess.content_provider.Provider", "settings/*", 600);

        matcher.addURI("com.obnelix.dailysuccess.content_provider.Provider", "goals_actions", 700);
        matcher.addURI("com.obnelix.dailysuccess.content_provider.Provider", "goals_actions/*", 800);
        matcher.addURI("com.obnelix.dailysuccess.content_provider.Provider", "goals_actions_action_id/*",
                810);
        matcher.addURI("com.obnelix.dailysuccess.content_provider.Provider", "goals_actions_goal_id/*",
                820);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Only fetches the helper; the database itself is opened on each call through
        // getReadableDatabase or getWritableDatabase.
        dbHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        // SQLiteDatabase.delete returns a row count of zero or more, so after a delete the != -1
        // checks always pass. Observers are notified even when no row was removed.
        int itemsDeleted = -1;
        switch (uriMatcher.match(uri)) {
            // Unlike the other cases, this one sends no change notification.
            case 700: // goals_actions
                itemsDeleted = deleteGoalsActions(db, selection, selectionArgs);
                break;

            case 100: // actions
            case 200: // actions/*
                // Matches again to tell the item URI apart from the table URI that falls through
                // into the same branch.
                if (uriMatcher.match(uri) == 200) {
                    selectionArgs = idArgs(uri, selectionArgs);
                    selection = byId("_id", selection);
                }
                itemsDeleted = deleteActions(db, selection, selectionArgs);
                if (itemsDeleted != -1) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;

            case 300: // goals
                itemsDeleted = deleteGoals(db, selection, selectionArgs);
                if (itemsDeleted != -1) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;

            case 400: // goals/*
                selectionArgs = idArgs(uri, selectionArgs);
                selection = byId("_id", selection);
                itemsDeleted = deleteGoals(db, selection, selectionArgs);
                if (itemsDeleted != -1) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;

            case 500: // settings
                itemsDeleted = deleteSettings(db, selection, selectionArgs);
                if (itemsDeleted != -1) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                break;
            case 810: // goals_actions_action_id/*
            case 800: // goals_actions/*
                selectionArgs = idArgs(uri, selectionArgs);
                // Code 810 filters by action_id and 800 by _id. For example,
                // goals_actions_action_id/5 with selection "goal_id=?" and args ["2"] becomes
                // "action_id=? AND goal_id=?" with ["5","2"].
                selection = byId(uriMatcher.match(uri) == 810 ? "action_id" : "_id", selection);
                itemsDeleted = deleteGoalsActions(db, selection, selectionArgs);
                if (itemsDeleted != -1) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;

            // Codes 150, 350, 600 and 820 are not deletable and end up here.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return (itemsDeleted);
    }

    /**
     * Returns a dir MIME type for table URIs and an item type for id URIs. RAW codes and 820 have
     * no type and throw.
     */
    @Override
    public String getType(Uri uri) {
        AppHelper.logDebug(logTag, "getType: uri is [" + uri + "]");

        // Use the Uri Matcher to determine what kind of URI this is.
        switch (uriMatcher.match(uri)) {
            case 100:
                return "vnd.android.cursor.dir/vnd.com.obnelix.dailysuccess_actions";

            case 200:
                return "vnd.android.cursor.item/vnd.com.obnelix.dailysuccess_actions";

            case 300:
                return "vnd.android.cursor.dir/vnd.com.obnelix.dailysuccess_goals";

            case 400:
                return "vnd.android.cursor.item/vnd.com.obnelix.dailysuccess_goals";

            case 500:
                return "vnd.android.cursor.dir/vnd.com.obnelix.dailysuccess_settings";

            case 600:
                return "vnd.android.cursor.item/vnd.com.obnelix.dailysuccess_settings";

            case 700:
                return "vnd.android.cursor.dir/vnd.com.obnelix.dailysuccess_goals_actions";

            case 800:
            case 810:
                return "vnd.android.cursor.item/vnd.com.obnelix.dailysuccess_goals_actions";

            default:
                throw new UnsupportedOperationException("URI " + uri + " is not supported.");
        }
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        AppHelper.logDebug(logTag, "in content provider actionInsert now");
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        long recordId;

        Uri returnUri;
        switch (uriMatcher.match(uri)) {
            case 100: // actions
                // db.insert returns -1 on failure. The returned URI is still built, then ending in
                // "/-1".
                recordId = db.insert("actions", null, values);
                if (recordId != -1) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                // build return data
                returnUri = ActionsContract.CONTENT_URI.buildUpon().appendPath(String.valueOf(recordId)).build();
                break;

            // Goals are inserted only through an item URI (goals/<segment>), whose segment is
            // ignored; the new row id comes from the insert. Plain "goals" (300) is rejected by
            // the default branch.
            case 400: // goals/*
                AppHelper.logDebug(logTag, "In insert Goal");
                long insertRes = db.insert("goals", null, values);
                if (insertRes != -1) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                returnUri = GoalsContract.CONTENT_URI.buildUpon().appendPath(String.valueOf(insertRes)).build();
                break;

            case 500: // settings
                recordId = db.insert("settings", null, values);
                if (recordId != -1) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                returnUri = SettingsContract.CONTENT_URI.buildUpon().appendPath(String.valueOf(recordId)).build();
                break;

            // Both the table and item URI insert a new row; the item segment plays no part.
            case 700: // goals_actions
            case 800: // goals_actions/*
                recordId = db.insert("goals_actions", null, values);
                if (recordId != -1) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                returnUri = GoalsActionsContract.CONTENT_URI.buildUpon().appendPath(String.valueOf(recordId))
                        .build();

                break;

            default:
                throw new UnsupportedOperationException("URI: " + uri + " not supported.");
        }

        return (returnUri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs,
                        String sortOrder) {
        // Reads need only a readable database, unlike the other three operations.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        int id;

        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case 100: // actions
                qb.setTables("actions");
                cursor = qb.query(db, projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;

            case 200: // actions/*
                // ContentUris.parseId reads the last segment as a long, which is narrowed to int
                // here. appendWhere adds "_id=<id>" to the WHERE, and the builder ANDs it with the
                // caller's selection.
                id = (int) ContentUris.parseId(uri);
                final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("actions");
                queryBuilder.appendWhere("_id=" + id);
                cursor = queryBuilder.query(db, projection, selection, selectionArgs,
                        null, null, sortOrder);

                break;

            // Here selection holds a full SQL statement. Projection, selectionArgs and sortOrder
            // are ignored, and no arguments are bound.
            case 350: // goals/RAW
            case 150: // actions/RAW
                cursor = db.rawQuery(selection, null);
                break;

            // Every other code returns null, including goals, settings and goals_actions URIs,
            // which are queryable only through RAW.
            default:
                cursor = null;
                break;
        }

        return (cursor);
    }

    // An item URI's id as the first parameter, ahead of the caller's: "_id=? AND " + selection.
    private static String byId(String column, String selection) {
        return TextUtils.isEmpty(selection) ? column + "=?" : column + "=? AND " + selection;
    }

    /**
     * Builds a new array with the URI id first and the caller's arguments after it, to line up
     * with byId. For example, goals/12 with ["a"] gives ["12","a"], and null arguments give
     * ["12"]. Parsing and reformatting turns "007" into "7" and makes a non-numeric segment throw
     * NumberFormatException.
     */
    private static String[] idArgs(Uri uri, String[] selectionArgs) {
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = String.valueOf(Integer.parseInt(uri.getLastPathSegment()));
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    /**
     * These helpers return the number of rows removed. A null selection makes
     * SQLiteDatabase.delete remove every row of the table.
     */
    private int deleteGoalsActions(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return (db.delete("goals_actions", selection, selectionArgs));

    }

    private int deleteActions(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return (db.delete("actions", selection, selectionArgs));
    }

    private int deleteGoals(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return (db.delete("goals", selection, selectionArgs));
    }

    private int deleteSettings(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return (db.delete("settings", selection, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Starts at 0 so the notification below fires only when a row actually changed, unlike
        // delete.
        int itemsUpdated = 0;

        switch (uriMatcher.match(uri)) {
            case 100: // actions
                itemsUpdated = db.update("actions", values, selection, selectionArgs);
                break;

            case 200: // actions/*
                // Unlike delete, the id is written into the WHERE text rather than bound. Parsing
                // first means only integer text goes in, and the caller's selectionArgs apply to
                // the caller's own placeholders only.
                int actionId = Integer.parseInt(uri.getLastPathSegment());
                String where = "_id=" + actionId;
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }
                itemsUpdated = db.update("actions", values,
                        where, selectionArgs);
                break;

            case 300: // goals
                itemsUpdated = db.update("goals", values, selection, selectionArgs);
                break;

            case 400: // goals/*
                AppHelper.logDebug(logTag, "In update Goal");
                // The parse throws on a non-numeric segment before the raw segment is placed in
                // the WHERE below.
                int goalId = Integer.parseInt(uri.getLastPathSegment());
                where = "_id=" + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }
                itemsUpdated = db.update("goals", values, where, selectionArgs);
                break;

            case 800: // goals_actions/*
                where = "_id=" + Integer.parseInt(uri.getLastPathSegment());
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }

                itemsUpdated = db.update("goals_actions", values, where, selectionArgs);
                break;

            case 810: // goals_actions_action_id/*
                where = "action_id=" + Integer.parseInt(uri.getLastPathSegment());
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }

                itemsUpdated = db.update("goals_actions", values, where, selectionArgs);
                break;

            // Codes 150, 350, 500, 600, 700 and 820 are not updatable and end up here.
            default:
                throw new UnsupportedOperationException("URI: " + uri + " not supported.");
        }

        if (itemsUpdated > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return (itemsUpdated);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // The base implementation runs each operation in order through this provider's insert,
        // update and delete.
        return super.applyBatch(operations);
    }

    static {
        uriMatcher = buildUriMatcher();
    }
}
