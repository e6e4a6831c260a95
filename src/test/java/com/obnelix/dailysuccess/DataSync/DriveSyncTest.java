/*
 * Exercises DBSyncService, DriveChangeEventService and DriveSyncService, started the way their
 * callers start them, with the Drive API client's local folder holding the remote files. Before
 * each test the folder is emptied, the legacy SharedPreferences file gets sync on and content
 * marked changed, and two rows go into the actions table. The services finish their work after the
 * start call returns. Each step therefore polls a condition, such as contentChanged cleared, a
 * downloaded file present, or a service stopped or started, before checking the folder, the
 * database or the started-service queue.
 */
package com.obnelix.dailysuccess.DataSync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.events.ChangeEvent;
import com.obnelix.dailysuccess.DriveApiHolder;
import com.obnelix.dailysuccess.Home;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The older Drive sync: the services started by intent, actions.db against the Drive
 * stand-in's folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {
    /**
     * Each Drive file sits in a numbered subfolder under its title, so copies are found one level
     * down.
     */
    private final File drive = DriveApiHolder.apiClient.folder;

    @Before
    public void setUp() throws Exception {
        if (drive.exists()) try (Stream<Path> paths = Files.walk(drive.toPath())) {
            // Reverse order lists children before their folders, so each folder is empty by the
            // time it is deleted.
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        // Sync must be on and content marked changed for an upload to run; the upload clears
        // contentChanged, which the tests wait on.
        legacy().edit().putBoolean("SyncKey", true).putBoolean("contentChanged", true).commit();
        SQLiteDatabase db = Home.database();
        for (String name : new String[] {"Drink water", "Read pages"}) {
            ContentValues values = new ContentValues();
            values.put("action", name);
            // Two rows, so a copy's row count shows that the whole table went across.
            db.insert("actions", null, values);
        }
    }

    private static SharedPreferences legacy() {
        return Home.context().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
    }

    /** Starts DBSyncService with the action, as its callers do, and waits for the condition. */
    private static DBSyncService sync(int action, BooleanSupplier done) throws InterruptedException {
        Intent intent = new Intent(Home.context(), DBSyncService.class).putExtra("IntegerIntentKey", action);
        // startCommand(0, 1) passes flags 0 and start id 1; the service returns before its work is
        // done, hence the wait.
        DBSyncService service = Robolectric.buildService(DBSyncService.class, intent).create().startCommand(0, 1).get();
        await(done);
        return service;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for at most 100 tries, about five seconds, then returns without
        // failing; the asserts that follow report a timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
    }

    /** The stand-in Drive's files titled sync-actions.db. */
    private List<File> driveCopies() {
        File[] folders = drive.listFiles();
        if (folders == null) return List.of();
        // listFiles gives null when the folder does not exist yet, and folders without a
        // sync-actions.db file are skipped.
        return Stream.of(folders).map(f -> new File(f, "sync-actions.db")).filter(File::isFile).collect(Collectors.toList());
    }

    private static long rows(File database) {
        // Opened read-only and closed by try-with-resources, so counting leaves the file as it
        // was.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(db, "actions");
        }
    }

    @Test
    public void uploadThenDownloadRoundTrips() throws Exception {
        // Action 1 uploads: one copy appears holding both rows, and sync stays on.
        sync(1, () -> !legacy().getBoolean("contentChanged", true));
        assertEquals(1, driveCopies().size());
        assertEquals(2, rows(driveCopies().get(0)));
        assertTrue(legacy().getBoolean("SyncKey", false));

        // Two copies on Drive: both go and one is made anew.
        File copy = new File(drive, "7/sync-actions.db");
        // A second copy in folder 7 makes two. The next upload deletes both and writes a single
        // new copy, which lands in folder 1.
        copy.getParentFile().mkdirs();
        Files.copy(driveCopies().get(0).toPath(), copy.toPath());
        legacy().edit().putBoolean("contentChanged", true).commit();
        sync(1, () -> !legacy().getBoolean("contentChanged", true));
        assertEquals(List.of(new File(drive, "1/sync-actions.db")), driveCopies());

        // Action 0 downloads Drive's copy into the app's database folder under the same file name.
        File downloaded = Home.context().getDatabasePath("sync-actions.db");
        sync(0, downloaded::isFile);
        assertEquals(2, rows(downloaded));
    }

    @Test
    public void syncOffDoesNothing() throws Exception {
        legacy().edit().putBoolean("SyncKey", false).commit();
        // The condition is true at once; the real wait is for the service to stop itself with sync
        // off, after which no copy exists and contentChanged is still set.
        DBSyncService service = sync(1, () -> true);
        await(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(List.of(), driveCopies());
        assertTrue(legacy().getBoolean("contentChanged", false));
    }

    @Test
    public void changeEventStartsTheDownload() {
        DriveChangeEventService service = Robolectric.buildService(DriveChangeEventService.class).create().get();
        // A Drive change event starts DBSyncService with action 0, the download.
        service.onChange(new ChangeEvent());
        Intent started = shadowOf(Home.context()).getNextStartedService();
        assertEquals(DBSyncService.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("IntegerIntentKey", -1));
    }

    @Test
    public void syncAdapterServiceBindsAndRunsItsThread() throws Exception {
        DriveSyncService restarted = Robolectric.buildService(DriveSyncService.class).create().get();
        // onBind with the sync adapter action returns a binder.
        assertNotNull(restarted.onBind(new Intent("android.content.SyncAdapter")));
        // A sticky restart's null intent starts no thread.
        assertEquals(Service.START_STICKY, restarted.onStartCommand(null, 0, 1));

        GoogleApiClient client = new GoogleApiClient();
        // The client handed over in the intent ends up in DriveApiHolder. The service's thread
        // then starts DBSyncService with action 1, and the client is left disconnected.
        Intent intent = new Intent(Home.context(), DriveSyncService.class).putExtra("apiClient", client);
        Robolectric.buildService(DriveSyncService.class, intent).create().startCommand(0, 1);
        await(() -> shadowOf(Home.context()).peekNextStartedService() != null);
        Intent started = shadowOf(Home.context()).getNextStartedService();
        assertEquals(client, DriveApiHolder.apiClient);
        assertEquals(DBSyncService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("IntegerIntentKey", -1));
        assertFalse(client.isConnected());
    }
}
