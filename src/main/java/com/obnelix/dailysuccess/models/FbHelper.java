/*
 * Gives static access to Firebase Auth and the Realtime Database, and fixed paths to the app's
 * local actions and sync databases. FirebaseSyncInfo captures sync metadata: database version,
 * sync type, sync UTC, device id and a random sync id. It also keeps a static reference to the
 * "SyncInfo" node at the database root. The static context must be assigned before a
 * FirebaseSyncInfo is built, because its update step reads DatabaseHelper and preferences through
 * that context.
 */
package com.obnelix.dailysuccess.models;

import android.content.Context;
import android.os.Environment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import annotations.ExcludeField;

import java.io.File;
import java.io.Serializable;
import java.util.Random;

import app.flutter.AppHelper;

public class FbHelper {
    static Context context;
    private static final File dataDirectory = Environment.getDataDirectory();
    /**
     * Built from Environment.getDataDirectory(), usually "/data", which gives
     * /data/data/com.obnelix.dailysuccess/databases/sync_actions.db.
     */
    private static final String syncDbPath = dataDirectory + "/data/com.obnelix.dailysuccess/databases/sync_actions.db";
    static final File syncDbFile = new File(syncDbPath);
    private static final String actionsDbPath = dataDirectory + "/data/com.obnelix.dailysuccess/databases/actions.db";
    static final File actionsDbFile = new File(actionsDbPath);
    private static FbHelper instance = null;


    /**
     * FirebaseSyncInfo holds information about a sync: db version, type, UTC, a random sync id,
     * the device id and a checksum.
     */
    public static class FirebaseSyncInfo implements Serializable {
        public int dbVersion;
        public int syncType;
        public long syncUTC;
        public int syncRand;
        public String uniqueId;
        public String md5Checksum;

        // reference for the SyncInfo-element in Firebase
        @ExcludeField
        static DatabaseReference syncInfoRef;

        /**
         * Reassigns the static syncInfoRef, which all instances share, to the root "SyncInfo"
         * child, then fills the fields with type 0.
         */
        FirebaseSyncInfo() {
            syncInfoRef = getChildReference(getDatabase(), "SyncInfo");
            updateSyncInfo(0);  // initialize with type=0
        }

        /**
         * Refreshes every field except md5Checksum. Each call draws a new syncRand from 0 to 999
         * and also stores it under "RandomSyncIdKey".
         */
        void updateSyncInfo(int type) {
            this.dbVersion = DatabaseHelper.getInstance(context).getDbVersion();
            this.syncType = type;
            this.syncUTC = DatabaseHelper.getInstance(context).getSyncUtc();
            // Falls back to "0" when no device id has been stored under "UniqueDevieIdKey".
            this.uniqueId = AppHelper.getStringPreference(context, "UniqueDevieIdKey", "0");
            this.syncRand = new Random().nextInt(1000);
            AppHelper.setIntPreference(context, "RandomSyncIdKey", this.syncRand);
        }
    }

    public static FirebaseAuth getFirebaseAuth() {
        return FirebaseAuth.getInstance();
    }

    /**
     * Returns the child of the database root reference at key.
     */
    static DatabaseReference getChildReference(FirebaseDatabase database, String key) {
        return database.getReference().child(key);
    }

    static FirebaseDatabase getDatabase() {
        return FirebaseDatabase.getInstance();
    }
}
