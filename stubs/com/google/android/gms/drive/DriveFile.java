package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.n;

import java.io.File;

/**
 * Stand-in for a Drive file (see a).
 */
public class DriveFile extends j {
    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    DriveFile(File folder) {
        super(folder);
    }

    /** Opens its contents (to read or to write); the listener, if any, hears the download. */
    public PendingResult<g> a(n client, int mode, DownloadProgressListener listener) {
        i contents = new i(folder);
        if (listener != null) listener.onProgress(contents.file().length(), contents.file().length());
        return new PendingResult<>(new g(contents));
    }
}
