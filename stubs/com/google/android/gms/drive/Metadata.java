package com.google.android.gms.drive;

/**
 * Stand-in for a Drive file's metadata (see Drive).
 */
public class Metadata {
    private final DriveId driveId;
    private final String title;

    Metadata(DriveId driveId, String title) {
        this.driveId = driveId;
        this.title = title;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return title;
    }
}
