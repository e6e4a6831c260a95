/*
 * Holds a single static client, created when the class loads and shared by every caller.
 */
package com.obnelix.dailysuccess;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The one Drive API client of the older Drive sync.
 */
public class DriveApiHolder {
	public static GoogleApiClient apiClient = new GoogleApiClient();
}
