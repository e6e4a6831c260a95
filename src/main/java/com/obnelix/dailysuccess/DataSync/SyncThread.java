/*
 * On its own thread, copies DriveSyncService's client into the shared DriveApiHolder and then
 * starts DBSyncService for an upload.
 */
package com.obnelix.dailysuccess.DataSync;

import android.content.Intent;

import com.obnelix.dailysuccess.DriveApiHolder;

/**
 * Uploads the database through the Drive client DriveSyncService was given.
 */
class SyncThread extends Thread {
	private final DriveSyncService service;

	SyncThread(DriveSyncService service, String name) {
		super(name);
		this.service = service;
	}

	@Override
	public void run() {
		// Set before the start, so the service's runnables find this client.
		DriveApiHolder.apiClient = service.apiClient;
		service.startService(new Intent(service, DBSyncService.class).putExtra("IntegerIntentKey", 1));
	}
}
