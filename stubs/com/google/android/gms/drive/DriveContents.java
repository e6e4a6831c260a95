package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Stand-in for the contents of a Drive file (see Drive): read from its file, written in memory
 * until committed or made into a new file.
 */
public class DriveContents {
    private final File folder;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    /** The folder of the file, null for contents of a file still to be made. */
    DriveContents(File folder) {
        this.folder = folder;
    }

    File file() {
        return folder.listFiles()[0];
    }

    public InputStream getInputStream() throws FileNotFoundException {
        return new FileInputStream(file());
    }

    public OutputStream getOutputStream() {
        return written;
    }

    boolean save(File folder, String title) {
        try {
            File[] files = folder.listFiles();
            if (files != null) for (File file : files) file.delete();
            Files.write(new File(folder, title).toPath(), written.toByteArray());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Commits what was written to its file, under the change set's title. */
    public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet) {
        // Unlike the real commit, which accepts a null change set, this one needs the change set's
        // title; contents without a folder always fail.
        return new PendingResult<>(new Status(folder != null && save(folder, changeSet.title)));
    }
}
