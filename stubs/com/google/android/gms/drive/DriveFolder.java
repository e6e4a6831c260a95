package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Drive folder (see a).
 */
public class DriveFolder {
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
    public PendingResult<h> a(n client, Query query) {
        List<Metadata> found = new ArrayList<>();
        for (int id : ids()) {
            if (new File(folder, id + "/" + query.filter.value).isFile()) found.add(new Metadata(new DriveId(id), query.filter.value));
        }
        return new PendingResult<>(new h(new Status(folder.isDirectory()), new MetadataBuffer(found)));
    }

    /** Makes a file of the contents, under the change set's title. */
    public PendingResult<Status> a(n client, u changeSet, i contents) {
        List<Integer> ids = ids();
        File file = new File(folder, String.valueOf(ids.isEmpty() ? 1 : ids.get(ids.size() - 1) + 1));
        file.mkdirs();
        return new PendingResult<>(new Status(contents.save(file, changeSet.title)));
    }
}
