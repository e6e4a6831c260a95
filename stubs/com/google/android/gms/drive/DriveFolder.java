package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Drive folder (see Drive).
 */
public class DriveFolder {
    /**
     * Stand-in for the result of making a Drive file: its status.
     */
    public static class DriveFileResult {
        private final Status status;

        DriveFileResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    private final File folder;

    DriveFolder(File folder) {
        this.folder = folder;
    }

    private List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        String[] names = folder.list();
        if (names != null) for (String name : names) ids.add(Integer.parseInt(name));
        ids.sort(null);
        return ids;
    }

    /** Its files whose title the query's filter names. */
    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        List<Metadata> found = new ArrayList<>();
        for (int id : ids()) {
            // Only the title is matched and the filter's field is ignored, unlike Drive, which
            // filters on the field it names; the client is never used.
            if (new File(folder, id + "/" + query.filter.value).isFile()) found.add(new Metadata(new DriveId(id), query.filter.value));
        }
        return new PendingResult<>(new DriveApi.MetadataBufferResult(new Status(folder.isDirectory()), new MetadataBuffer(found)));
    }

    /** Makes a file of the contents, under the change set's title. */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        List<Integer> ids = ids();
        File file = new File(folder, String.valueOf(ids.isEmpty() ? 1 : ids.get(ids.size() - 1) + 1));
        file.mkdirs();
        return new PendingResult<>(new DriveFileResult(new Status(contents.save(file, changeSet.title))));
    }
}
