package com.google.android.gms.drive.events;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Drive event service, bound by Play services with the action HANDLE_EVENT;
 * change events reach onChange. No Play services bind it here.
 */
public abstract class DriveEventService extends Service {
    public void onChange(ChangeEvent event) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This is null here, unlike the real service, which returns a binder.
        return null;
    }
}
