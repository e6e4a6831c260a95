package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;

import java.io.File;

/**
 * Stand-in for the Drive API (see a).
 */
public class DriveApi {
    /** The file with the id. */
    public DriveFile a(n client, DriveId driveId) {
        return new DriveFile(new File(client.folder, String.valueOf(driveId.id)));
    }

    /** New contents, for a file still to be made. */
    public PendingResult<g> a(n client) {
        return new PendingResult<>(new g(new i(null)));
    }

    /** The root folder. */
    public DriveFolder b(n client) {
        return new DriveFolder(client.folder);
    }

    /** Asks for a sync with the server: the folder is always current. */
    public PendingResult<Status> c(n client) {
        return new PendingResult<>(new Status(client.folder.isDirectory()));
    }
}
