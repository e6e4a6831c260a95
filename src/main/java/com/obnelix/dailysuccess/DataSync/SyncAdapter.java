/*
 * Turns each system sync into an upload. Whatever the account, authority or extras, it starts
 * DBSyncService with IntegerIntentKey 1. The work runs in that service, so onPerformSync returns
 * once the start has been requested.
 */
package com.obnelix.dailysuccess.DataSync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

/**
 * The sync adapter of DriveSyncService: a sync the system asks for uploads the database.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		getContext().startService(new Intent(getContext(), DBSyncService.class).putExtra("IntegerIntentKey", 1));
	}
}
