package com.google.android.gms.common.api;

import android.os.Bundle;

import java.io.File;
import java.io.Serializable;

/**
 * Stand-in for the Play-services API client that the Drive calls take. The user's Drive is a
 * folder of this machine: the system property "drive.folder", else "drive" in the temp folder.
 */
public class n implements Serializable {
    public final File folder = new File(System.getProperty("drive.folder", System.getProperty("java.io.tmpdir") + "/drive"));
    private boolean connected;

    /** Is connected. */
    public boolean d() {
        return connected;
    }

    /** Connects, then tells the callbacks. */
    public void connect(p callbacks) {
        folder.mkdirs();
        connected = true;
        callbacks.a((Bundle) null);
    }
}
