/*
 * Inserts one row through MyContentProvider and reads it back with a query on the same URI,
 * calling the provider object directly.
 */
package com.obnelix.dailysuccess.DataProvider;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import com.obnelix.dailysuccess.DatabaseHelper;
import com.obnelix.dailysuccess.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The unregistered DataProvider.MyContentProvider, asked with its own CONTENT_URI. */
@RunWith(RobolectricTestRunner.class)
public class MyContentProviderTest {
    @Test
    public void itsOwnUriIsServed() {
        // Emptying actions first makes the inserted row the cursor's first one.
        DatabaseHelper.getInstance(Home.context()).getWritableDatabase().delete("actions", null, null);
        // The provider is created under its own AUTHORITY and called directly, not through a
        // ContentResolver.
        MyContentProvider provider = Robolectric.buildContentProvider(MyContentProvider.class).create(MyContentProvider.AUTHORITY).get();
        ContentValues values = new ContentValues();
        values.put("action", "a");
        provider.insert(MyContentProvider.CONTENT_URI, values);
        try (Cursor cursor = provider.query(MyContentProvider.CONTENT_URI, new String[] {"action"}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("a", cursor.getString(0));
        }
    }
}
