package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

/**
 * Stand-in for a Drive resource (see Drive): its folder.
 */
public class DriveResource {
    final File folder;

    DriveResource(File folder) {
        this.folder = folder;
    }

    public PendingResult<Status> delete(GoogleApiClient client) {
        File[] files = folder.listFiles();
        if (files != null) for (File file : files) file.delete();
        // The client is ignored, and only the local folder and its files are removed.
        return new PendingResult<>(new Status(folder.delete()));
    }

    /** Subscribes to its changes; no Play services deliver change events here. */
    public PendingResult<Status> addChangeSubscription(GoogleApiClient client) {
        return new PendingResult<>(new Status(folder.isDirectory()));
    }
}
