/*
 * Hands the new Drive contents' output stream and result to writeDbToDrive with false, the flag
 * OpenContentsCallback sets to true.
 */
package com.obnelix.dailysuccess.DataSync;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;

/**
 * Writes the database into the new contents: a new file is made of them.
 */
class NewContentsCallback implements ResultCallback<DriveApi.DriveContentsResult> {
	private final DBSyncService service;

	NewContentsCallback(DBSyncService service) {
		this.service = service;
	}

	@Override
	public void onResult(DriveApi.DriveContentsResult result) {
		service.writeDbToDrive(result.getDriveContents().getOutputStream(), result, false);
	}
}
