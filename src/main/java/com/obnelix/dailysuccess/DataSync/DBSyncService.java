/*
 * Keeps a copy of the local database in the Drive root folder under the title "sync-actions.db".
 * queryAndSync runs a blocking title query and stores the match count in fileCount and a match in
 * driveId. It then calls handleSyncAction, where action 0 downloads the found file and action 1
 * uploads, asking for new contents when no file exists. handleSyncAction reads those fields, so it
 * only works after a query. writeDbToDrive copies local "actions.db" into given Drive contents,
 * and many paths end in finishSync.
 */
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
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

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
 * is true. It also receives the two connection callbacks below through
 * GoogleApiClient.ConnectionCallbacks.
 */
public class DBSyncService extends IntentService implements GoogleApiClient.ConnectionCallbacks {
	Context context;
	MyApp app;
	boolean syncEnabled;

	/**
	 * Set by queryAndSync to a matching Drive file; the download and write-only open paths in
	 * handleSyncAction use it, so it names no file until a query has found one.
	 */
	DriveId driveId;
	DatabaseHelper database;
	DriveResource driveResource;
	int retryCount;
	/**
	 * Title queried for in the Drive root; handleSyncAction and writeDbToDrive use the same text
	 * as literals, so all three must stay equal.
	 */
	final String syncDbName = "sync-actions.db";
	final String listTitle = "List - Daily Success Checklist";
	final String syncTag = "dbsync";
	/**
	 * Match count from the latest successful query: 0 makes upload ask for new contents and
	 * download end at once, 1 is the expected case, and above 1 starts deletion when uploading.
	 */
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
	// Returning null refuses binding, so the service is reached only through startService.
	return null;
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// The channel is built before the notification that names it, then the service enters the
		// foreground with notification id 1.
		AppHelper.buildChannel(this, "BackgroundChannel");
		startForeground(1, AppHelper.buildForegroundNotification(this, "BackgroundChannel"));
		context = this;
		app = new MyApp(context);
		database = DatabaseHelper.getInstance(context);
		// Read on every intent; if the preference was never written, the false default starts no
		// worker thread.
		syncEnabled = MyApp.getBoolean("SyncKey", false);

		if(syncEnabled)	{
			// onHandleIntent returns without waiting for this thread; the worker receives the
			// service itself and the original intent.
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
		// Calling shutdown right after schedule still lets the delayed task run, since delayed
		// tasks survive shutdown by default, and the pool thread then exits.
		scheduler.schedule(new FinishSyncRunnable(this), 500, TimeUnit.MILLISECONDS);
		scheduler.shutdown();
	}
		
		@Override
		public final void onConnected(Bundle connectionHint) {
			
			 // The callback returns at once and the follow-up work runs on a fresh thread.
			 Thread thread = new Thread(new OnConnectedRunnable(this));
			thread.start();		
		}

		@Override
		public final void onConnectionSuspended(int cause) {

		}

	/**
	 * Picks the Drive operation from the action code: 0 opens the found file read-only for
	 * download, 1 uploads, and any other value does nothing. Both branches depend on fileCount and
	 * driveId left by queryAndSync.
	 */
	private void handleSyncAction(int action) {

		switch (action) {
		case 0:		
				
				  String appDb = getDatabasePath("sync-actions.db").getPath();
				  new File(appDb);
				  
				  // Download needs sync still on and at least one Drive file; otherwise the sync
				  // just ends.
				  if(syncEnabled && fileCount > 0) {
					 
					  DownloadCallback downloadCallback = new DownloadCallback(this);
					  Drive.DriveApi.getFile(DriveApiHolder.apiClient, driveId)
					   .open(DriveApiHolder.apiClient, DriveFile.MODE_READ_ONLY, downloadCallback)
					   .setResultCallback(new DownloadResultCallback(this, appDb));
				  
				  } else {
					  finishSync();
				  }
										
			break;
		case 1:
				database.prepareForUpload();
				try {
					// With no Drive file, fresh contents are requested and handed to
					// NewContentsCallback; otherwise the existing file is reopened write-only for
					// OpenContentsCallback.
					if (fileCount == 0) {
						Drive.DriveApi.newDriveContents(DriveApiHolder.apiClient).setResultCallback(new NewContentsCallback(this));
					} else {
						Drive.DriveApi.getFile(DriveApiHolder.apiClient, driveId)
						.open(DriveApiHolder.apiClient, DriveFile.MODE_WRITE_ONLY, null).setResultCallback(new OpenContentsCallback(this));
					}
				} catch (IllegalStateException e) {
					// Any exception from either request ends the sync through finishSync before
					// the trace is printed.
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
	 * Copies the whole local "actions.db" into outputStream, then commits the contents to the open
	 * file when existingFile is true, or creates a new root file from them, both under the sync
	 * title. It then requests a Drive sync, clears "contentChanged" and calls finishSync; an
	 * exception skips those three steps and only prints a trace.
	 */
	public final void writeDbToDrive(OutputStream outputStream, DriveApi.DriveContentsResult contentsResult, boolean existingFile) {

		String appDb = getDatabasePath("actions.db").getPath();
		File sumDbFile = new File(appDb);
		// The buffer is sized by the file length in bytes and filled by one read call before being
		// written out.
		byte[] sumDb = new byte[(int) sumDbFile.length()];

		final MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle("sync-actions.db").build();

		try {
			FileInputStream input = new FileInputStream(sumDbFile.getPath());
			input.read(sumDb);
			input.close();
			DriveContents driveContents = contentsResult.getDriveContents();
			outputStream.write(sumDb);

			if(existingFile) {
					driveContents.commit(DriveApiHolder.apiClient, changeSet).setResultCallback(new UploadCallback(this));
		
			} else {
					Drive.DriveApi.getRootFolder(DriveApiHolder.apiClient)
					.createFile(DriveApiHolder.apiClient, changeSet, driveContents).setResultCallback(new UpdateCallback(this));
					
			}
			 
			 Drive.DriveApi.requestSync(DriveApiHolder.apiClient);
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
		// pass, and nothing runs while the client is not connected.
		while (DriveApiHolder.apiClient.isConnected()) {
						
			 Query query = new Query.Builder()
	            .addFilter(Filters.eq(SearchableField.TITLE, syncDbName))
	            .build();
	
	   	  final DriveApi.MetadataBufferResult driveQueryResult =
	   			  Drive.DriveApi.getRootFolder(DriveApiHolder.apiClient).queryChildren(DriveApiHolder.apiClient, query).await();
	
		   	  if(driveQueryResult.getStatus().isSuccess()) {
		   		// Example: three matches with action 1 take the delete branch, one match takes the
		   		// second branch, and none takes the last.
		   		fileCount = driveQueryResult.getMetadataBuffer().getCount();
			   	  	   		  
			      if(fileCount > 1 && action == 1) {
			    	  	  
				      DeleteCallback deleteCallback = new DeleteCallback(this);
					  	for (int i = 0; i < driveQueryResult.getMetadataBuffer().getCount(); i++) {
					  			// driveId is overwritten per match, so after the loop it names the
					  			// last file sent for deletion.
					  			driveId = driveQueryResult.getMetadataBuffer().get(i).getDriveId();
					  			driveResource = Drive.DriveApi.getFile(DriveApiHolder.apiClient, driveId);
					  			driveResource.delete(DriveApiHolder.apiClient).setResultCallback(deleteCallback);	
					  	  } 	
					  	// query again after removing the duplicates
					  	continue;
			      } else if (fileCount > 0) {
			    	  
			    	  	driveId = driveQueryResult.getMetadataBuffer().get(0).getDriveId();	//get the first file only, only 1 file is expected here
				  		driveQueryResult.getMetadataBuffer().get(0).getTitle();	   
				  		driveQueryResult.getMetadataBuffer().release();
			    	  	  	   	  
						// The connection is checked again before subscribing; if it dropped, the
						// sync ends without acting.
						if(DriveApiHolder.apiClient.isConnected()) {
									driveResource = Drive.DriveApi.getFile(DriveApiHolder.apiClient, driveId);
									// Subscribes to change events for this file before the action
									// runs.
									driveResource.addChangeSubscription(DriveApiHolder.apiClient);
									handleSyncAction(action); 
							} else {
								finishSync();
							}
			    
			      } else {
			    	  // With nothing found, upload still proceeds and, since fileCount is 0,
			    	  // requests new contents; download has nothing to read and ends.
			    	  if(action == 1) 
						  handleSyncAction(action);
					  else
						  finishSync();
		
			      }
		   	  } else {
		   		// A failed query leaves the loop without calling handleSyncAction or finishSync.
		   		break;
		   	  }
		   	  driveQueryResult.getMetadataBuffer().release();
		  break;
		}	
	}
}
