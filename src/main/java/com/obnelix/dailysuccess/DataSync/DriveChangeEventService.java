/*
 * Starts DBSyncService on every Drive change event, passing "IntegerIntentKey" = 0 and
 * "BooleanIntentKey" = false; the service only syncs while "SyncKey" is on.
 */
package com.obnelix.dailysuccess.DataSync;

import android.content.Intent;

import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.DriveEventService;

public class DriveChangeEventService extends DriveEventService {

	@Override
	public final void onChange(ChangeEvent event) {

		Intent dbUpdate = new Intent(this, DBSyncService.class);
		dbUpdate.putExtra("IntegerIntentKey", 0);
		dbUpdate.putExtra("BooleanIntentKey", false);
		startService(dbUpdate);
	}
}
