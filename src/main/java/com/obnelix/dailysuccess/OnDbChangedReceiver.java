/*
 * For each broadcast, constructs MyApp with the context and then calls MyApp.markChanged(1, true).
 */
package com.obnelix.dailysuccess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnDbChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent broadcastIntent) {
		new MyApp(context);
		MyApp.markChanged(1, true);
	}
}
