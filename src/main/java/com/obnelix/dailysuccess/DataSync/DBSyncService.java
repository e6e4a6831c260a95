package com.obnelix.dailysuccess.DataSync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.obnelix.dailysuccess.DatabaseHelper;
import com.obnelix.dailysuccess.DriveApiHolder;
import com.obnelix.dailysuccess.MyApp;
import com.google.android.gms.b.rl;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.flutter.AppHelper;

/**
 * IntentService that does its work on a separate thread, and only while the "SyncKey" preference
 * is true. It also receives the two a(...) callbacks below through the p interface.
 */
public class DBSyncService extends IntentService implements com.google.android.gms.common.api.p {
	Context context;
	MyApp app;
	boolean syncEnabled;

	DriveId driveId;
	DatabaseHelper database;
	com.google.android.gms.drive.j driveResource;
	int retryCount;
	final String syncDbName = "sync-actions.db";
	final String listTitle = "List - Daily Success Checklist";
	final String syncTag = "dbsync";
	int fileCount = 0;
	boolean busy = false;

	// Announces the start of a sync to local listeners
	static void sendSyncStarted(Context context) {
		if (context != null) {
			Intent intent = new Intent("DbSyncStarted");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	public DBSyncService(String name) {
	super(name);
	}

	public DBSyncService() {
	super("DBSyncService");
	}

	@Override
	public IBinder onBind(Intent intent) {
	return null;
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		AppHelper.buildChannel(this, "BackgroundChannel");
		startForeground(1, AppHelper.buildForegroundNotification(this, "BackgroundChannel"));
		// Context and app are reset on every intent, before the sync flag is read.
		context = this;
		app = new MyApp(context);
		database = DatabaseHelper.getInstance(context);
		syncEnabled = MyApp.getBoolean("SyncKey", false);

		if(syncEnabled)	{
			// onHandleIntent returns at once, so the worker thread keeps running after the service
			// considers the intent handled.
			Thread thread = new Thread(new HandleIntentRunnable(this, intent));
			thread.start();
		}
	}

	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	final void finishSync() {
		// FinishSyncRunnable runs 500 ms later on its own scheduler thread. "SyncKey" is the
		// user's sync setting and stays as it is.
		ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.schedule(new FinishSyncRunnable(this), 500, TimeUnit.MILLISECONDS);
		scheduler.shutdown();
	}
		
		@Override
		public final void a(Bundle connectionHint) {
			
			 // The connection callback returns at once and the work runs on a new thread.
			 Thread thread = new Thread(new OnConnectedRunnable(this));
			thread.start();		
		}

		@Override
		public final void a(int result) {

		}

	/**
	 * Action 0 downloads the Drive copy into sync-actions.db, and action 1 uploads the local
	 * database. Any other value does nothing and does not call finishSync.
	 */
	private void handleSyncAction(int action) {

		switch (action) {
		case 0:		
				
				  String appDb = getDatabasePath("sync-actions.db").getPath();
				  new File(appDb);
				  
				  // fileCount comes from the last queryAndSync call. With no remote file, nothing
				  // is downloaded and the sync ends.
				  if(syncEnabled && fileCount > 0) {
					 
					  DownloadCallback downloadCallback = new DownloadCallback(this);
					  // 268435456 opens the file read-only
					  com.google.android.gms.drive.a.h.a(DriveApiHolder.apiClient, driveId)
					   .a(DriveApiHolder.apiClient, 268435456, downloadCallback)
					   .a(new DownloadResultCallback(this, appDb));
				  
				  } else {
					  finishSync();
				  }
										
			break;
		case 1:
				database.prepareForUpload();
				try {
					// With no remote copy, new contents are created. Otherwise the existing file
					// is opened for writing.
					if (fileCount == 0) {
						com.google.android.gms.drive.a.h.a(DriveApiHolder.apiClient).a(new NewContentsCallback(this));
					} else {
						// 536870912 opens the file write-only
						com.google.android.gms.drive.a.h.a(DriveApiHolder.apiClient, driveId)
						.a(DriveApiHolder.apiClient, 536870912, null).a(new OpenContentsCallback(this));
					}
				} catch (IllegalStateException e) {
					finishSync();
					e.printStackTrace();
				} catch (Exception e) {
					finishSync();
					e.printStackTrace();
				}
			break;
			default:
			break;
		}
	
	}
	
	/**
	 * Reads all of actions.db into memory and uploads it under the title "sync-actions.db". The
	 * buffer size is the file length cast to int.
	 */
	public final void writeDbToDrive(OutputStream outputStream, com.google.android.gms.drive.g driveFileContents, boolean newFile) {

		String appDb = getDatabasePath("actions.db").getPath();
		File sumDbFile = new File(appDb);
		byte[] sumDb = new byte[(int) sumDbFile.length()];

		final com.google.android.gms.drive.u changeSet = new com.google.android.gms.drive.v().a("sync-actions.db").a();

		try {
			FileInputStream input = new FileInputStream(sumDbFile.getPath());
			input.read(sumDb);
			input.close();
			com.google.android.gms.drive.i driveContents = driveFileContents.c();
			outputStream.write(sumDb);

			if(newFile) {
					driveContents.a(DriveApiHolder.apiClient, changeSet).a(new UploadCallback(this));
		
			} else {
					com.google.android.gms.drive.a.h.b(DriveApiHolder.apiClient)
					.a(DriveApiHolder.apiClient, changeSet, driveContents).a(new UpdateCallback(this));
					
			}
			 
			 com.google.android.gms.drive.a.h.c(DriveApiHolder.apiClient);
			// The flag is cleared and the sync is finished as soon as the requests are issued,
			// without waiting for UploadCallback or UpdateCallback. On any caught exception,
			// neither step happens.
			app.putBoolean("contentChanged", false);
			finishSync();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	public final void queryAndSync(int action) {
		// The loop repeats only after duplicates are deleted. Every other path leaves after one
		// pass, and nothing runs while d() is false.
		while (DriveApiHolder.apiClient.d()) {
						
			 Query query = new com.google.android.gms.drive.query.b()
	            .a(com.google.android.gms.drive.query.a.a(com.google.android.gms.drive.query.c.a, syncDbName))
	            .a();
	
	   	  final com.google.android.gms.drive.h driveQueryResult = (com.google.android.gms.drive.h)
	   			  com.google.android.gms.drive.a.h.b(DriveApiHolder.apiClient).a(DriveApiHolder.apiClient, query).b();
	
		   	  if(driveQueryResult.b().e()) {
		   		fileCount = driveQueryResult.c().b();
			   	  	   		  
			      // Before an upload, more than one remote copy means every match is deleted and
			      // the query runs again.
			      if(fileCount > 1 && action == 1) {
			    	  	  
				      DeleteCallback deleteCallback = new DeleteCallback(this);
					  	for (int i = 0; i < driveQueryResult.c().b(); i++) {
					  			driveId = driveQueryResult.c().b(i).a();
					  			driveResource = com.google.android.gms.drive.a.h.a(DriveApiHolder.apiClient, driveId);
					  			driveResource.a(DriveApiHolder.apiClient).a(deleteCallback);	
					  	  } 	
					  	// query again after removing the duplicates
					  	continue;
			      } else if (fileCount > 0) {
			    	  
			    	  	// Only the first match is used.
			    	  	driveId = driveQueryResult.c().b(0).a();	//get the first file only, only 1 file is expected here
				  		driveQueryResult.c().b(0).a(rl.F);	   
				  		driveQueryResult.c().a();
			    	  	  	   	  
						if(DriveApiHolder.apiClient.d()) {
									driveResource = com.google.android.gms.drive.a.h.a(DriveApiHolder.apiClient, driveId);
									driveResource.b(DriveApiHolder.apiClient);
									handleSyncAction(action); 
							} else {
								finishSync();
							}
			    
			      } else {
			    	  // With no remote file, an upload still creates one, while a download simply
			    	  // ends.
			    	  if(action == 1) 
						  handleSyncAction(action);
					  else
						  finishSync();
		
			      }
		   	  } else {
		   		// A failed query status leaves the loop without calling finishSync.
		   		break;
		   	  }
		   	  driveQueryResult.c().a();
		  break;
		}	
	}
}
