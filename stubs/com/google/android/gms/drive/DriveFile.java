package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.File;

/**
 * Stand-in for a Drive file (see Drive).
 */
public class DriveFile extends DriveResource {
    public static final int MODE_READ_ONLY = 268435456;
    public static final int MODE_WRITE_ONLY = 536870912;

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    DriveFile(File folder) {
        super(folder);
    }

    /** Opens its contents (to read or to write); the listener, if any, hears the download. */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        DriveContents contents = new DriveContents(folder);
        // The mode is ignored; the listener hears one call with the full length, not real
        // progress.
        if (listener != null) listener.onProgress(contents.file().length(), contents.file().length());
        return new PendingResult<>(new DriveApi.DriveContentsResult(contents));
    }
}
