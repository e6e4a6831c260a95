/*
 * Calls requestSync on the shared DriveApiHolder client, so that client must be set before this
 * runs.
 */
package com.obnelix.dailysuccess.DataSync;

import com.google.android.gms.drive.Drive;
import com.obnelix.dailysuccess.DriveApiHolder;

/**
 * Once connected, asks Drive to bring its view of the files up to date.
 */
class OnConnectedRunnable implements Runnable {

	OnConnectedRunnable(DBSyncService service) {
	}

	@Override
	public void run() {
		Drive.DriveApi.requestSync(DriveApiHolder.apiClient);
	}
}
