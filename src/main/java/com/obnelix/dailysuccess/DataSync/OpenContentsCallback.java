/*
 * Hands the opened contents of an existing Drive file to writeDbToDrive with true, the flag
 * NewContentsCallback passes as false.
 */
package com.obnelix.dailysuccess.DataSync;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;

/**
 * Writes the database into the the opened Drive copy: they are committed to it.
 */
class OpenContentsCallback implements ResultCallback<DriveApi.DriveContentsResult> {
	private final DBSyncService service;

	OpenContentsCallback(DBSyncService service) {
		this.service = service;
	}

	@Override
	public void onResult(DriveApi.DriveContentsResult result) {
		service.writeDbToDrive(result.getDriveContents().getOutputStream(), result, true);
	}
}
