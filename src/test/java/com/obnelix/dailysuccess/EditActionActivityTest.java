/*
 * Tests the action editor against a fresh actions table that launch seeds with three rows, opening
 * the editor on row 2 before every test. The start helper builds the launch intent, runs the
 * activity to resumed and drains the main looper, so the activity's views, its stored values and
 * its fragment back stack are ready to check when it returns. The tests then type into the edit
 * field, press save or Back, and read the table, the Flutter preferences and the fragment manager.
 */
package com.obnelix.dailysuccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

/** EditActionActivity, started as the older notification and widget intents start it. */
@RunWith(RobolectricTestRunner.class)
public class EditActionActivityTest {
    private EditActionActivity activity;

    private static EditActionActivity start(int id) {
        // The same row id goes under both Row_ID_Intent_Key and EditActionIdKey, so the activity
        // finds it whichever key it reads.
        Intent intent = new Intent(Home.context(), EditActionActivity.class)
                .putExtra("Edit_Key", "EDIT_ACTION_FROM_WIDGET").putExtra("Row_ID_Intent_Key", id).putExtra("EditActionIdKey", id);
        EditActionActivity started = Robolectric.buildActivity(EditActionActivity.class, intent).setup().get();
        // setup() alone can leave posted work, such as fragment commits, still queued; idling the
        // main looper runs it before the caller reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Before
    public void launch() {
        // Home.database() drops DatabaseHelper's kept instance, so the table starts empty and the
        // three inserts get ids 1, 2 and 3 in this order, which the assertions below rely on.
        SQLiteDatabase db = Home.database();
        for (String name : new String[] {"Drink water", "Read pages", "Walk the dog"}) {
            ContentValues values = new ContentValues();
            values.put("action", name);
            db.insert("actions", null, values);
        }
        // Row 2 is "Read pages", so the edit field should open filled with that name.
        activity = start(2);
    }

    @Test
    public void editsTheNamedAction() {
        EditText text = activity.findViewById(R.id.editActionText);
        assertEquals("Read pages", text.getText().toString());
        text.setText("Read 20 pages");
        activity.findViewById(R.id.saveButton).performClick();
        // Saving rewrites only the row that was opened: row 2 takes the new text and row 1 keeps
        // its name.
        assertEquals("Read 20 pages", DatabaseHelper.getInstance(activity).getTaskName(2));
        assertEquals("Drink water", DatabaseHelper.getInstance(activity).getTaskName(1));

        // Id 9 matches no row: the field opens empty, and saving adds no row and changes none, so
        // the count stays 3 and the names stay as they were.
        EditActionActivity none = start(9);
        text = none.findViewById(R.id.editActionText);
        assertEquals("", text.getText().toString());
        text.setText("Nothing");
        none.findViewById(R.id.saveButton).performClick();
        DatabaseHelper db = DatabaseHelper.getInstance(none);
        assertEquals(3, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "actions"));
        assertEquals("Read 20 pages Drink water Walk the dog", db.getTaskName(2) + " " + db.getTaskName(1) + " " + db.getTaskName(3));
    }

    @Test
    public void mainActivityLaunchWorkStillRuns() {
        // Opening the editor also writes its id to the Flutter preferences under EditActionIdKey,
        // the same store MainActivity's launch writes for the Dart side.
        assertEquals(2, Home.prefs().getInt("EditActionIdKey", 0));
    }

    @Test
    public void backLeavesTheFragmentFirst() {
        // The editor is a fragment pushed on the back stack under the name "editaction", so the
        // first Back press has something to pop.
        assertEquals("editaction", activity.getFragmentManager().getBackStackEntryAt(0).getName());
        // Back as Android's Activity handles it (Robolectric's shadow would only finish).
        Shadow.directlyOn(activity, Activity.class, "onBackPressed");
        // Back pops the fragment and removes it, and the activity keeps running rather than
        // finishing.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertNull(activity.getFragmentManager().findFragmentByTag("editaction"));
        assertFalse(activity.isFinishing());
    }
}
