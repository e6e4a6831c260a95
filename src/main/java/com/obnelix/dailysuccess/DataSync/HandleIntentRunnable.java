/*
 * Runs one sync request. It marks the service busy, asks the shared Drive client to connect if it
 * is not connected, and hands queryAndSync the intent's IntegerIntentKey.
 */
package com.obnelix.dailysuccess.DataSync;

import android.content.Intent;

import com.obnelix.dailysuccess.DriveApiHolder;

/**
 * The sync a start intent asks for (IntegerIntentKey 0 download, 1 upload), once the Drive client
 * is connected.
 */
class HandleIntentRunnable implements Runnable {
	private final DBSyncService service;
	private final Intent intent;

	HandleIntentRunnable(DBSyncService service, Intent intent) {
		this.service = service;
		this.intent = intent;
	}

	@Override
	public void run() {
		service.busy = true;
		if (!DriveApiHolder.apiClient.isConnected())
			DriveApiHolder.apiClient.connect(service);
		// Passes -1 when the intent carries no IntegerIntentKey.
		service.queryAndSync(intent.getIntExtra("IntegerIntentKey", -1));
	}
}
