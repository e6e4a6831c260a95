package com.google.android.gms.common.api;

import android.os.Bundle;

import java.io.File;
import java.io.Serializable;

/**
 * Stand-in for the Play-services API client that the Drive calls take. The user's Drive is a
 * folder of this machine: the system property "drive.folder", else "drive" in the temp folder.
 */
public class GoogleApiClient implements Serializable {
    /**
     * Stand-in for the API client's connection callbacks: connected, suspended.
     */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public final File folder = new File(System.getProperty("drive.folder", System.getProperty("java.io.tmpdir") + "/drive"));
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    /** Connects, then tells the callbacks. */
    public void connect(ConnectionCallbacks callbacks) {
        folder.mkdirs();
        connected = true;
        // Called at once on this thread with a null hint; the real client connects asynchronously.
        callbacks.onConnected(null);
    }
}
