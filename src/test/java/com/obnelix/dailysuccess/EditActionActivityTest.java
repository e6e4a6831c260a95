package com.obnelix.dailysuccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

/** EditActionActivity (issue 17), started as the older notification and widget intents start it. */
@RunWith(RobolectricTestRunner.class)
public class EditActionActivityTest {
    private EditActionActivity activity;

    @Before
    public void launch() {
        SQLiteDatabase db = Home.database();
        for (String name : new String[] {"Drink water", "Read pages", "Walk the dog"}) {
            ContentValues values = new ContentValues();
            values.put("action", name);
            db.insert("actions", null, values);
        }
        Intent intent = new Intent(Home.context(), EditActionActivity.class)
                .putExtra("Edit_Key", "EDIT_ACTION_FROM_WIDGET").putExtra("Row_ID_Intent_Key", 2).putExtra("EditActionIdKey", 2);
        activity = Robolectric.buildActivity(EditActionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editsTheNamedAction() {
        EditText text = activity.findViewById(R.id.editActionText);
        assertEquals("Read pages", text.getText().toString());
        text.setText("Read 20 pages");
        activity.findViewById(R.id.saveButton).performClick();
        assertEquals("Read 20 pages", DatabaseHelper.getInstance(activity).getTaskName(2));
        assertEquals("Drink water", DatabaseHelper.getInstance(activity).getTaskName(1));
    }

    @Test
    public void mainActivityLaunchWorkStillRuns() {
        assertEquals(2, Home.prefs().getInt("EditActionIdKey", 0));
    }

    @Test
    public void backLeavesTheFragmentFirst() {
        assertEquals("editaction", activity.getFragmentManager().getBackStackEntryAt(0).getName());
        // Back as Android's Activity handles it (Robolectric's shadow would only finish).
        Shadow.directlyOn(activity, Activity.class, "onBackPressed");
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertNull(activity.getFragmentManager().findFragmentByTag("editaction"));
        assertFalse(activity.isFinishing());
    }
}
