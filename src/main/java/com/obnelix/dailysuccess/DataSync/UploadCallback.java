/*
 * Reads only the status's success flag and logs done or failed under the service's syncTag; it
 * does not end the sync.
 */
package com.obnelix.dailysuccess.DataSync;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.obnelix.dailysuccess.MyApp;

/**
 * Logs how the upload on Drive ended.
 */
class UploadCallback implements ResultCallback<Status> {
	private final DBSyncService service;

	UploadCallback(DBSyncService service) {
		this.service = service;
	}

	@Override
	public void onResult(Status status) {
		MyApp.log(service.syncTag, "upload: " + (status.isSuccess() ? "done" : "failed"));
	}
}
