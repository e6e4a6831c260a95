package com.obnelix.dailysuccess;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database, actions.db, with the tables actions, goals, goals_actions and settings
 * (content_provider.Provider and the older providers serve them). One instance per process, made from the application
 * context.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "actions.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // status != 0 marks an action deleted; schedule, the weekdays, floating and enabled are
        // 0/1 flags; ntimes and ncomp the target and completed counts; time the alarm time;
        // my_order the place in the user's list (the older providers sort by it).
        db.execSQL("CREATE TABLE actions (_id INTEGER PRIMARY KEY AUTOINCREMENT, action TEXT,"
                + " note TEXT, status INTEGER DEFAULT 0, schedule INTEGER DEFAULT 0,"
                + " sunday INTEGER DEFAULT 0, monday INTEGER DEFAULT 0, tuesday INTEGER DEFAULT 0,"
                + " wednesday INTEGER DEFAULT 0, thursday INTEGER DEFAULT 0,"
                + " friday INTEGER DEFAULT 0, saturday INTEGER DEFAULT 0,"
                + " floating INTEGER DEFAULT 0, ntimes INTEGER DEFAULT 0, ncomp INTEGER DEFAULT 0,"
                + " time TEXT, enabled INTEGER DEFAULT 0, my_order INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE goals (_id INTEGER PRIMARY KEY AUTOINCREMENT, goal TEXT)");
        db.execSQL("CREATE TABLE goals_actions (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " goal_id INTEGER, action_id INTEGER)");
        db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " value TEXT)");
    }

    /**
     * Writes what the write-ahead log holds into actions.db, so that the file alone holds the data.
     */
    public void prepareForUpload() {
        DatabaseUtils.stringForQuery(getWritableDatabase(), "PRAGMA wal_checkpoint(FULL)", null);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
