/*
 * Checks the start path. The package's launch intent resolves to MainActivity, which sets up
 * without finishing. A widget placed over goals.json's stored goals lists its four actions under
 * the header title.
 */
package com.obnelix.dailysuccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsMainActivity() {
        Intent launch = Home.context().getPackageManager().getLaunchIntentForPackage("com.obnelix.dailysuccess");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, so a finishing activity here would mean it closed
        // itself while starting.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(activity.getWindow() != null && !activity.isFinishing());
    }

    @Test
    public void placedWidgetShowsStoredActions() throws Exception {
        Home.storeGoals("goals.json");
        int widgetId = Home.placeWidget();
        List<RemoteViews> rows = Home.rows(widgetId, R.id.listViewer);
        assertEquals(4, rows.size());
        assertEquals("Drink water", Home.text(rows.get(0), R.id.actionText));
        assertEquals("Call a friend", Home.text(rows.get(3), R.id.actionText));
        // The last row's checkbox is identified by the resource name set through
        // setBackgroundResource.
        assertEquals("checkbox_on_background6", Home.resource(rows.get(3), R.id.checkBox, "setBackgroundResource"));
        assertEquals("My List", Home.text(Home.rows(widgetId, R.id.headerListView).get(0), R.id.appTitle));
    }
}
