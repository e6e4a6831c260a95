/*
 * Robolectric tests reach the app's content provider through a ContentResolver, using its URI
 * paths for whole tables, single ids, links by action id and a RAW path whose selection is run as
 * SQL. Each test empties the tables and sqlite_sequence first, so ids restart at 1 and inserted
 * URIs are predictable. insertRows builds a fixed set of actions, goals and links. Assertions then
 * check returned counts, the rows left (read back through raw SQL) and the URIs notified through
 * the resolver's shadow, skipping the eight notifications insertRows makes.
 */
package com.obnelix.dailysuccess.content_provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.obnelix.dailysuccess.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import contracts.ActionsContract;
import contracts.GoalsActionsContract;
import contracts.GoalsContract;
import contracts.SettingsContract;

/** The provider as the manifest registers it, reached through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private static final String BASE = "content://com.obnelix.dailysuccess.content_provider.Provider/";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void emptyTables() {
        // The helper is a process-wide singleton, so an earlier test's rows and ids are still there.
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Clearing sqlite_sequence resets the AUTOINCREMENT counters, so the first inserted row
        // gets id 1 again.
        for (String table : new String[] {"actions", "goals", "goals_actions", "settings", "sqlite_sequence"}) db.delete(table, null, null);
    }

    private Uri insert(Uri uri, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return resolver.insert(uri, values);
    }

    // Actions "a", "b", "c"; goals "g1", "g2"; links (1,1), (1,2), (2,3).
    private void insertRows() {
        for (String name : new String[] {"a", "b", "c"}) insert(ActionsContract.CONTENT_URI, "action", name);
        // Goals are inserted through the id path goals/0; the 0 is not used as the id, since the
        // next goal gets id 3.
        for (String name : new String[] {"g1", "g2"}) insert(Uri.parse(BASE + "goals/0"), GoalsContract.GOAL, name);
        int[][] links = {{1, 1}, {1, 2}, {2, 3}};
        for (int[] link : links) {
            ContentValues values = new ContentValues();
            values.put(GoalsActionsContract.GOAL_ID, link[0]);
            values.put(GoalsActionsContract.ACTION_ID, link[1]);
            // Goal 1's links go through the table URI and goal 2's through goals_actions/0, so
            // both insert paths are used.
            resolver.insert(link[0] == 1 ? GoalsActionsContract.CONTENT_URI : Uri.parse(BASE + "goals_actions/0"), values);
        }
    }

    private List<String> column(Cursor cursor) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) values.add(cursor.getString(0));
        cursor.close();
        return values;
    }

    // The URIs notified since the first 'from' notifications.
    private List<Uri> notified(int from) {
        List<Uri> uris = new ArrayList<>();
        shadowOf(resolver).getNotifiedUris().forEach(n -> uris.add(n.uri));
        // Notifications keep their order; from = 8 skips the 3 action, 2 goal and 3 link inserts
        // made by insertRows.
        return uris.subList(from, uris.size());
    }

    private List<String> raw(String sql) {
        // The selection string is run as the whole query, so any table can be read, as the JOIN in
        // the first test shows.
        return column(resolver.query(Uri.parse(BASE + "actions/RAW"), null, sql, null, null));
    }

    @Test
    public void insertedRowsAreQueriedAllByIdAndRaw() {
        insertRows();
        // Three actions already exist, so the next insert returns id 4.
        assertEquals(Uri.parse(BASE + "actions/4"), insert(ActionsContract.CONTENT_URI, "action", "d"));
        assertEquals(Uri.parse(BASE + "goals/3"), insert(Uri.parse(BASE + "goals/0"), GoalsContract.GOAL, "g3"));
        assertEquals(List.of("a", "b", "c", "d"),
                column(resolver.query(ActionsContract.CONTENT_URI, new String[] {"action"}, null, null, "_id")));
        assertEquals(List.of("b"), column(resolver.query(Uri.parse(BASE + "actions/2"), new String[] {"action"}, null, null, null)));
        // On an id path the caller's selection is added to the id match; row 2 is "b", so
        // "action=a" finds nothing.
        assertEquals(List.of(), column(resolver.query(Uri.parse(BASE + "actions/2"), new String[] {"action"}, "action=?", new String[] {"a"}, null)));
        assertEquals(List.of("g1", "g2", "g3"),
                column(resolver.query(Uri.parse(BASE + "goals/RAW"), null, "SELECT goal FROM goals ORDER BY _id", null, null)));
        assertEquals(List.of("a", "b", "c"), raw("SELECT action FROM actions JOIN goals_actions ON action_id = actions._id ORDER BY action"));
        // Queries notify nothing; only the two inserts after insertRows appear.
        assertEquals(List.of(ActionsContract.CONTENT_URI, Uri.parse(BASE + "goals/0")), notified(8));
    }

    @Test
    public void updatesMatchTheWholeTableOrTheId() {
        insertRows();
        ContentValues done = new ContentValues();
        done.put("status", 1);
        // A table URI with no selection updates every row: all 3 actions.
        assertEquals(3, resolver.update(ActionsContract.CONTENT_URI, done, null, null));
        done.put("status", 0);
        assertEquals(0, resolver.update(Uri.parse(BASE + "actions/2"), done, "action=?", new String[] {"a"}));
        assertEquals(1, resolver.update(Uri.parse(BASE + "actions/2"), done, "action=?", new String[] {"b"}));
        assertEquals(List.of("a:1", "b:0", "c:1"), raw("SELECT action || ':' || status FROM actions ORDER BY _id"));

        ContentValues goal = new ContentValues();
        goal.put(GoalsContract.GOAL, "G");
        assertEquals(2, resolver.update(GoalsContract.CONTENT_URI, goal, null, null));
        goal.put(GoalsContract.GOAL, "H");
        assertEquals(1, resolver.update(Uri.parse(BASE + "goals/2"), goal, null, null));
        assertEquals(List.of("G", "H"), raw("SELECT goal FROM goals ORDER BY _id"));

        ContentValues link = new ContentValues();
        link.put(GoalsActionsContract.GOAL_ID, 9);
        assertEquals(1, resolver.update(Uri.parse(BASE + "goals_actions/1"), link, null, null));
        link.put(GoalsActionsContract.GOAL_ID, 8);
        // This path matches the link by its action_id: action 3's link, the third row, moves to
        // goal 8.
        assertEquals(1, resolver.update(Uri.parse(BASE + "goals_actions_action_id/3"), link, null, null));
        assertEquals(List.of("9", "1", "8"), raw("SELECT goal_id FROM goals_actions ORDER BY _id"));
        // Each update notifies the exact URI it was given, so updates by table and by id notify
        // different URIs.
        assertEquals(List.of(ActionsContract.CONTENT_URI, Uri.parse(BASE + "actions/2"), GoalsContract.CONTENT_URI,
                Uri.parse(BASE + "goals/2"), Uri.parse(BASE + "goals_actions/1"), Uri.parse(BASE + "goals_actions_action_id/3")),
                notified(8));
    }

    @Test
    public void deletesTakeOnlyTheRowsOfTheirId() {
        insertRows();
        // By id: only that row, and the caller's selection narrows it further.
        assertEquals(0, resolver.delete(Uri.parse(BASE + "actions/2"), "action=?", new String[] {"a"}));
        assertEquals(1, resolver.delete(Uri.parse(BASE + "actions/2"), null, null));
        assertEquals(1, resolver.delete(Uri.parse(BASE + "goals/1"), null, null));
        // Removes the link of action 2; goals_actions/1 then removes link row 1, which leaves only
        // action 3's link.
        assertEquals(1, resolver.delete(Uri.parse(BASE + "goals_actions_action_id/2"), null, null));
        assertEquals(1, resolver.delete(Uri.parse(BASE + "goals_actions/1"), null, null));
        assertEquals(List.of("a", "c"), raw("SELECT action FROM actions ORDER BY _id"));
        assertEquals(List.of("g2"), raw("SELECT goal FROM goals"));
        assertEquals(List.of("3"), raw("SELECT action_id FROM goals_actions"));
        // Whole tables.
        assertEquals(1, resolver.delete(ActionsContract.CONTENT_URI, "action=?", new String[] {"c"}));
        assertEquals(1, resolver.delete(ActionsContract.CONTENT_URI, null, null));
        assertEquals(1, resolver.delete(GoalsContract.CONTENT_URI, null, null));
        assertEquals(1, resolver.delete(GoalsActionsContract.CONTENT_URI, null, null));
        // Notifications are listed in call order; the delete that removed no row still notified
        // actions/2.
        assertEquals(List.of(Uri.parse(BASE + "actions/2"), Uri.parse(BASE + "actions/2"), Uri.parse(BASE + "goals/1"),
                Uri.parse(BASE + "goals_actions_action_id/2"), Uri.parse(BASE + "goals_actions/1"), ActionsContract.CONTENT_URI,
                ActionsContract.CONTENT_URI, GoalsContract.CONTENT_URI), notified(8));
        // The three counts add up to 0, so every table is empty.
        assertEquals(List.of("0"), raw("SELECT (SELECT count(*) FROM actions) + (SELECT count(*) FROM goals) + (SELECT count(*) FROM goals_actions)"));
    }

    @Test
    public void settingsAreInsertedAndDeletedAndAnUnknownUriIsRefused() {
        Uri settings = SettingsContract.CONTENT_URI;
        // The empty settings table gives the first row id 1.
        assertEquals(Uri.parse(BASE + "settings/1"), insert(settings, SettingsContract.NAME, "x"));
        assertEquals(List.of("x"), raw("SELECT name FROM settings"));
        assertEquals("vnd.android.cursor.dir/vnd.com.obnelix.dailysuccess_settings", resolver.getType(settings));
        assertEquals(1, resolver.delete(settings, null, null));
        // The settings insert and the delete each notify the settings table URI.
        assertEquals(List.of(settings, settings), notified(0));

        Uri unknown = Uri.parse(BASE + "stats");
        ContentValues values = new ContentValues();
        values.put(SettingsContract.NAME, "x");
        // An unknown path makes insert, update and getType throw UnsupportedOperationException and
        // delete throw IllegalArgumentException, while query returns null.
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(unknown, values));
        assertThrows(UnsupportedOperationException.class, () -> resolver.update(unknown, values, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.getType(unknown));
        assertNull(resolver.query(unknown, null, null, null, null));
        // An id path reports the item MIME type, whereas a table path reports the dir type.
        assertEquals("vnd.android.cursor.item/vnd.com.obnelix.dailysuccess_actions", resolver.getType(Uri.parse(BASE + "actions/5")));
    }
}
