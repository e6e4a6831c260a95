package com.obnelix.dailysuccess.DataSync;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.g;

/**
 * Writes the database into the new contents: a new file is made of them.
 */
class NewContentsCallback implements ResultCallback<g> {
	private final DBSyncService service;

	NewContentsCallback(DBSyncService service) {
		this.service = service;
	}

	@Override
	public void onResult(g result) {
		service.writeDbToDrive(result.c().getOutputStream(), result, false);
	}
}
