package com.obnelix.dailysuccess.DataSync;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.g;

/**
 * Writes the database into the the opened Drive copy: they are committed to it.
 */
class OpenContentsCallback implements ResultCallback<g> {
	private final DBSyncService service;

	OpenContentsCallback(DBSyncService service) {
		this.service = service;
	}

	@Override
	public void onResult(g result) {
		service.writeDbToDrive(result.c().getOutputStream(), result, true);
	}
}
