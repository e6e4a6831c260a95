/*
 * Hosts a sync adapter for binding and starts a SyncThread for each start command that carries an
 * "apiClient" extra. One SyncAdapter is built lazily under a static lock and shared by every
 * instance of the service, and onBind returns its binder. onCreate also builds the absolute path
 * of the app's "actions.db", and onStartCommand stores the client read from the intent before
 * starting the thread.
 */
package com.obnelix.dailysuccess.DataSync;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.obnelix.dailysuccess.MyApp;

import java.io.File;

public class DriveSyncService extends Service {

	private static final Object lock = new Object();
	private static SyncAdapter syncAdapter = null;

	MyApp app;
	File dataDirectory;
	File dbFile;
	String dbPath = "";
	static String dbFileName = "sync-actions.db";
	GoogleApiClient apiClient;


	@Override
	public void onCreate() {
		super.onCreate();
		app = new MyApp(this);
		dataDirectory = Environment.getDataDirectory();
		// With getDataDirectory() as "/data", this gives
		// "/data/data/com.obnelix.dailysuccess/databases/actions.db".
		dbPath = dataDirectory + "/data/com.obnelix.dailysuccess/databases/actions.db";
		dbFile = new File(dbPath);
		synchronized (lock) {
			if (syncAdapter == null)
				syncAdapter = new SyncAdapter(getApplicationContext(), true);
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Commands without the "apiClient" extra, or a sticky restart's null intent, start no thread.
		if(intent != null && intent.hasExtra("apiClient")) {
			apiClient = (GoogleApiClient) intent.getExtras().getSerializable("apiClient");
			Thread thread = new SyncThread(this, "CloudNotes Sync");
	        thread.start();
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
