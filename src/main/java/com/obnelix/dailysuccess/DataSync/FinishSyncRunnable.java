/*
 * Clears the service's busy flag, which HandleIntentRunnable sets when a sync starts.
 */
package com.obnelix.dailysuccess.DataSync;

/**
 * Ends the sync.
 */
class FinishSyncRunnable implements Runnable {
	private final DBSyncService service;

	FinishSyncRunnable(DBSyncService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.busy = false;
	}
}
