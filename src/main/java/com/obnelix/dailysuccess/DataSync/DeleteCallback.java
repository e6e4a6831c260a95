/*
 * Logs under the service's syncTag whether a Drive delete succeeded. It changes no service state
 * and does not call finishSync.
 */
package com.obnelix.dailysuccess.DataSync;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.obnelix.dailysuccess.MyApp;

/**
 * Logs how the delete on Drive ended.
 */
class DeleteCallback implements ResultCallback<Status> {
	private final DBSyncService service;

	DeleteCallback(DBSyncService service) {
		this.service = service;
	}

	@Override
	public void onResult(Status status) {
		MyApp.log(service.syncTag, "delete: " + (status.isSuccess() ? "done" : "failed"));
	}
}
