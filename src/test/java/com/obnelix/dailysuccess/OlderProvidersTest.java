/*
 * Drives three content providers over the same actions.db tables through the test context's
 * ContentResolver, whose Robolectric shadow records every change notification. Each test inserts
 * the same three actions and reads them back in default and explicit orders, and by item URI where
 * the provider has one. It then updates and deletes, checking row counts and exactly which URIs
 * were notified. The wipe before each test also clears sqlite_sequence, so every test can expect
 * ids 1, 2 and 3 for its inserts. notified() is called once after the inserts to drop their
 * notifications before the counted steps.
 */
package com.obnelix.dailysuccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obnelix.dailysuccess.DataProvider.UriConstants;
import com.obnelix.dailysuccess.DataSync.ActionsEntry;
import com.obnelix.dailysuccess.DataSync.SettingsEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The three registered older providers, reached through a ContentResolver over actions.db. */
@RunWith(RobolectricTestRunner.class)
public class OlderProvidersTest {
    /**
     * Shared by the helpers and the tests; its shadow keeps the notified URIs that notified()
     * reads and clears.
     */
    private final ContentResolver resolver = Home.context().getContentResolver();

    @Before
    public void emptyTables() {
        // Deleting the sqlite_sequence rows restarts AUTOINCREMENT numbering, so the first insert
        // of every test gets id 1 and the URI checks ending in /1, /2 or /3 hold whichever test
        // ran before.
        for (String table : new String[] {"actions", "goals", "settings", "sqlite_sequence"})
            DatabaseHelper.getInstance(Home.context()).getWritableDatabase().delete(table, null, null);
    }

    /** Inserts actions "c", "a", "b" with my_order 3, 1, 2; returns the URIs given back. */
    private List<Uri> insertActions(Uri uri) {
        List<Uri> inserted = new ArrayList<>();
        String[] names = {"c", "a", "b"};
        for (int i = 0; i < 3; i++) {
            ContentValues values = new ContentValues();
            values.put("action", names[i]);
            // Indexed together with the name, so the rows are id 1 = c (order 3), id 2 = a (order
            // 1) and id 3 = b (order 2); id order and my_order order differ, which lets the sort
            // checks tell them apart.
            values.put("my_order", new int[] {3, 1, 2}[i]);
            inserted.add(resolver.insert(uri, values));
        }
        return inserted;
    }

    private List<String> names(Uri uri, String sortOrder) {
        List<String> names = new ArrayList<>();
        // Only the action column is asked for, and a null sortOrder leaves the provider's own
        // default order; the cursor must be non-null, so this is used only on URIs a provider
        // answers.
        try (Cursor cursor = resolver.query(uri, new String[] {"action"}, null, null, sortOrder)) {
            while (cursor.moveToNext()) names.add(cursor.getString(0));
        }
        return names;
    }

    private ContentValues values(String column, Object value) {
        ContentValues values = new ContentValues();
        // Every value, numbers included, goes in as its String.valueOf text, e.g. status 1 as "1".
        values.put(column, String.valueOf(value));
        return values;
    }

    private List<String> notified() {
        List<String> uris = new ArrayList<>();
        // Copies and then clears the shadow's list, so each call returns only the notifications
        // sent since the previous call, in the order they were sent.
        shadowOf(resolver).getNotifiedUris().forEach(n -> uris.add(n.uri.toString()));
        shadowOf(resolver).getNotifiedUris().clear();
        return uris;
    }

    @Test
    public void contentProviderMyContentProvider() {
        Uri actions = Uri.parse("content://com.obnelix.dailysuccess.ContentProvider.MyContentProvider/actions");
        assertEquals(actions + "/3", insertActions(actions).get(2).toString());
        // No sort order still yields a, b, c here, unlike id order c, a, b, and the DESC check
        // shows that the sort argument is passed through.
        assertEquals(List.of("a", "b", "c"), names(actions, null));
        assertEquals(List.of("c", "b", "a"), names(actions, "my_order DESC"));
        notified();

        assertEquals(3, resolver.update(actions, values("status", 1), null, null));
        assertEquals(1, resolver.delete(actions, "action=?", new String[] {"a"}));
        assertEquals(0, resolver.update(actions, values("status", 2), "action=?", new String[] {"a"}));
        // Two notifications for three calls: the update that matched no row sent none.
        assertEquals(List.of(actions.toString(), actions.toString()), notified());
        assertEquals(2, resolver.delete(actions, null, null));
        assertEquals(List.of(), names(actions, null));

        // Only the whole table is served: an id URI or an unknown one is refused.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.withAppendedPath(actions, "1"), null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(Uri.parse("content://com.obnelix.dailysuccess.ContentProvider.MyContentProvider/goals"), null, null));
    }

    @Test
    public void dataProviderProvider() {
        Uri actions = UriConstants.CONTENT_URI;
        assertEquals(actions + "/2", insertActions(actions).get(1).toString());
        // Default order here is id order: c (1), a (2), b (3).
        assertEquals(List.of("c", "a", "b"), names(actions, null));
        assertEquals(List.of("a"), names(Uri.withAppendedPath(actions, "2"), null));
        try (Cursor cursor = resolver.query(actions, null, null, null, null)) {
            // Queries register the table URI on their cursor for change notifications.
            assertEquals(actions, cursor.getNotificationUri());
        }
        notified();

        assertEquals(1, resolver.update(Uri.withAppendedPath(actions, "2"), values("action", "A"), null, null));
        assertEquals(3, resolver.update(actions, values("status", 1), null, null));
        assertEquals(List.of("A"), names(Uri.withAppendedPath(actions, "2"), null));
        assertEquals(1, resolver.delete(Uri.withAppendedPath(actions, "1"), null, null));
        assertEquals(List.of("A", "b"), names(actions, null));
        assertEquals(2, resolver.delete(actions, null, null));
        // Each change notifies exactly the URI it was called with: the item URI for the item
        // update and delete, the table URI for the whole-table ones.
        assertEquals(List.of(actions + "/2", actions.toString(), actions + "/1", actions.toString()), notified());

        // An unknown URI: query answers null, the other calls refuse it.
        Uri goals = Uri.parse("content://com.obnelix.dailysuccess.DataProvider.Provider/goals");
        assertNull(resolver.query(goals, null, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(goals, values("goal", "g")));
    }

    @Test
    public void dataSyncProvider() {
        Uri actions = ActionsEntry.CONTENT_URI;
        assertEquals(actions + "/3", insertActions(actions).get(2).toString());
        assertEquals(List.of("a", "b", "c"), names(actions, "my_order"));
        assertEquals(List.of("c"), names(Uri.withAppendedPath(actions, "1"), null));
        assertEquals(SettingsEntry.CONTENT_URI + "/1", resolver.insert(SettingsEntry.CONTENT_URI, values("name", "sync")).toString());
        // Written straight to the database, past the provider, so it sends no notification and,
        // with sqlite_sequence cleared, gets the id 1 used as goals/1 below.
        DatabaseHelper.getInstance(Home.context()).getWritableDatabase().insert("goals", null, values("goal", "g1"));
        notified();

        assertEquals(1, resolver.update(Uri.withAppendedPath(actions, "3"), values("action", "B"), null, null));
        assertEquals(3, resolver.update(actions, values("status", 1), null, null));
        Uri goals = Uri.parse("content://com.obnelix.dailysuccess.DataSync.Provider/goals");
        assertEquals(1, resolver.update(Uri.withAppendedPath(goals, "1"), values("goal", "G"), null, null));
        // Id order c, a, b, with row 3 now renamed B.
        assertEquals(List.of("c", "a", "B"), names(actions, null));
        assertEquals(1, resolver.delete(actions, "action=?", new String[] {"a"}));
        assertEquals(1, resolver.delete(goals, null, null));
        assertEquals(1, resolver.delete(SettingsEntry.CONTENT_URI, null, null));
        // One notification per change, in call order, each for the URI passed, goals and settings
        // included.
        assertEquals(List.of(actions + "/3", actions.toString(), goals + "/1", actions.toString(), goals.toString(),
                SettingsEntry.CONTENT_URI.toString()), notified());

        // An unknown URI: query answers null, delete refuses it.
        Uri unknown = Uri.parse("content://com.obnelix.dailysuccess.DataSync.Provider/stats");
        assertNull(resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
    }
}
