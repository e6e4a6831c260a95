package com.obnelix.dailysuccess.DataSync;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.obnelix.dailysuccess.MyApp;

/**
 * Logs how the new file on Drive ended.
 */
class UpdateCallback implements ResultCallback<Status> {
	private final DBSyncService service;

	UpdateCallback(DBSyncService service) {
		this.service = service;
	}

	@Override
	public void onResult(Status status) {
		MyApp.log(service.syncTag, "new file: " + (status.e() ? "done" : "failed"));
	}
}
