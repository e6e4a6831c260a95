/*
 * No network: every call maps to the client's folder, and its result is ready at once.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

/**
 * Stand-in for the Drive API (see Drive).
 */
public class DriveApi {
    /**
     * Stand-in for the result of opening Drive contents.
     */
    public static class DriveContentsResult {
        private final DriveContents contents;

        DriveContentsResult(DriveContents contents) {
            this.contents = contents;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }

    /**
     * Stand-in for the result of a Drive query.
     */
    public static class MetadataBufferResult {
        private final Status status;
        private final MetadataBuffer buffer;

        MetadataBufferResult(Status status, MetadataBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        public Status getStatus() {
            return status;
        }

        /** The files found. */
        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }
    }

    /** The file with the id. */
    public DriveFile getFile(GoogleApiClient client, DriveId driveId) {
        return new DriveFile(new File(client.folder, String.valueOf(driveId.id)));
    }

    /** New contents, for a file still to be made. */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<>(new DriveContentsResult(new DriveContents(null)));
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(client.folder);
    }

    /** Asks for a sync with the server: the folder is always current. */
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        // Nothing is synced: success only means the folder exists, where the real call contacts
        // the Drive service.
        return new PendingResult<>(new Status(client.folder.isDirectory()));
    }
}
