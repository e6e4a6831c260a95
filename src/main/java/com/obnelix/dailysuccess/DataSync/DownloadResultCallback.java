/*
 * Copies the opened Drive contents over the local file at path, then calls finishSync. The
 * try-with-resources closes the input stream whether or not the copy succeeds.
 */
package com.obnelix.dailysuccess.DataSync;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.obnelix.dailysuccess.MyApp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Stores the opened Drive copy at the path, then ends the sync.
 */
class DownloadResultCallback implements ResultCallback<DriveApi.DriveContentsResult> {
	private final DBSyncService service;
	private final String path;

	DownloadResultCallback(DBSyncService service, String path) {
		this.service = service;
		this.path = path;
	}

	@Override
	public void onResult(DriveApi.DriveContentsResult result) {
		try (InputStream in = result.getDriveContents().getInputStream()) {
			// REPLACE_EXISTING overwrites the local file; without it, an existing file would make
			// Files.copy throw.
			Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			MyApp.log(service.syncTag, "download failed: " + e);
		}
		// Runs after a failed copy too, so the sync ends either way.
		service.finishSync();
	}
}
