/*
 * Logs under the service's syncTag whether creating the new Drive file succeeded, judged by the
 * result's status.
 */
package com.obnelix.dailysuccess.DataSync;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveFolder;
import com.obnelix.dailysuccess.MyApp;

/**
 * Logs how the new file on Drive ended.
 */
class UpdateCallback implements ResultCallback<DriveFolder.DriveFileResult> {
	private final DBSyncService service;

	UpdateCallback(DBSyncService service) {
		this.service = service;
	}

	@Override
	public void onResult(DriveFolder.DriveFileResult result) {
		MyApp.log(service.syncTag, "new file: " + (result.getStatus().isSuccess() ? "done" : "failed"));
	}
}
