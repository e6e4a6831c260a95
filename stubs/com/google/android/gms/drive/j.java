package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;

import java.io.File;

/**
 * Stand-in for a Drive resource (see a): its folder.
 */
public class j {
    final File folder;

    j(File folder) {
        this.folder = folder;
    }

    /** Deletes it. */
    public PendingResult<Status> a(n client) {
        File[] files = folder.listFiles();
        if (files != null) for (File file : files) file.delete();
        return new PendingResult<>(new Status(folder.delete()));
    }

    /** Subscribes to its changes; no Play services deliver change events here. */
    public PendingResult<Status> b(n client) {
        return new PendingResult<>(new Status(folder.isDirectory()));
    }
}
