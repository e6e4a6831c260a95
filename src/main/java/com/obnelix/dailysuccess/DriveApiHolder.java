package com.obnelix.dailysuccess;

/**
 * The one Drive API client of the older Drive sync.
 */
public class DriveApiHolder {
	public static com.google.android.gms.common.api.n apiClient = new com.google.android.gms.common.api.n();
}
