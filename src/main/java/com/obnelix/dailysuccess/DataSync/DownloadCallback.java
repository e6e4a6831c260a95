/*
 * Logs each progress report of a Drive download, bytes so far and bytes expected, under the
 * service's syncTag.
 */
package com.obnelix.dailysuccess.DataSync;

import com.google.android.gms.drive.DriveFile;
import com.obnelix.dailysuccess.MyApp;

/**
 * Logs the download's progress.
 */
class DownloadCallback implements DriveFile.DownloadProgressListener {
	private final DBSyncService service;

	DownloadCallback(DBSyncService service) {
		this.service = service;
	}

	@Override
	public void onProgress(long bytesDownloaded, long bytesExpected) {
		MyApp.log(service.syncTag, "downloaded " + bytesDownloaded + " of " + bytesExpected);
	}
}
