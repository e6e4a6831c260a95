/*
 * Runs the older app_widgets UpdateScrollableService once per update type over a placed widget and
 * the goals stored from goals.json, with the Manager shadow recording what was notified. start()
 * sends the service as a foreground start, takes that intent back from the shadow and builds the
 * service with it, so IntegerIntentKey arrives as sent. Type 0 pushes a whole new layout; the
 * other types leave the layout object unchanged and only notify.
 */
package com.obnelix.dailysuccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import com.obnelix.dailysuccess.app_widgets.UpdateScrollableService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import app.action.TodayState;

/**
 * The older updater app_widgets/UpdateScrollableService, started as Android starts a
 * service with IntegerIntentKey, over the placed widget WidgetProvider_res and the stored goals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Manager.class)
public class UpdateScrollableServiceTest {
    @Before
    public void setUp() throws Exception {
        Home.storeGoals("goals.json");
    }

    /** Starts the service with the update type and runs it; true when it stopped itself. */
    private static boolean start(int type) {
        Home.context().startForegroundService(new Intent(Home.context(), UpdateScrollableService.class).putExtra("IntegerIntentKey", type));
        Intent started = shadowOf(Home.context()).getNextStartedService();
        UpdateScrollableService service = Robolectric.buildService(UpdateScrollableService.class, started).create().startCommand(0, 1).get();
        Home.settle();
        // True when the service stopped itself after its work.
        return shadowOf(service).isStoppedBySelf();
    }

    @Test
    public void fullPushShowsRowsHeaderAndResetBanner() throws Exception {
        long today = TodayState.getInstance(Home.context(), true).today.getTimeInMillis();
        int widgetId = WidgetTest.place();
        // One day (86 400 000 ms) before today, so the reset banner must show.
        Home.prefs().edit().putLong("ResetTimeStamp", today - 86400000L).commit();
        RemoteViews before = Home.widgetViews(widgetId);
        assertTrue(start(0));
        RemoteViews pushed = Home.widgetViews(widgetId);
        // A full push replaces the widget's RemoteViews object.
        assertNotSame(before, pushed);

        List<RemoteViews> rows = Home.rows(widgetId, R.id.listViewer);
        assertEquals(4, rows.size());
        assertEquals("Drink water", Home.text(rows.get(0), R.id.actionText));
        assertTrue(WidgetTest.struck(rows.get(3)));
        assertEquals("My List", Home.text(WidgetTest.header(widgetId), R.id.appTitle));
        assertEquals(View.VISIBLE, WidgetTest.visibility(pushed, R.id.resetViewLayout));

        Home.tap(widgetId, R.id.resetButton);
        // Tapping reset stores today's timestamp as taken from TodayState.
        assertEquals(today, Home.prefs().getLong("ResetTimeStamp", 0));

        // Per-widget colours with a semi-transparent background: the transparent shape.
        Home.prefs().edit().putBoolean("UseGlobalColorsKey", false).putInt("DefaultUserBackgroundColorKey", 12).commit();
        start(0);
        assertEquals("widgetshape_transparent", Home.resource(Home.widgetViews(widgetId), R.id.widgetImageBackground, "setBackgroundResource"));
    }

    @Test
    public void otherTypesRefreshOnlyTheirPart() {
        int widgetId = WidgetTest.place();
        StringBuilder reached = new StringBuilder();
        for (int type : new int[] {2, 4, 3, 5}) {
            WidgetTest.Manager.notified.clear();
            RemoteViews before = Home.widgetViews(widgetId);
            start(type);
            // Advances the main looper 200 ms so that delayed notifications land before the
            // letters are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertSame(before, Home.widgetViews(widgetId));
            reached.append(' ').append(type).append(':').append(String.join("", WidgetTest.Manager.notified));
        }
        // Each type is logged with the letters the Manager shadow recorded for it, in order, so
        // type 5 recorded L and then H.
        assertEquals(" 2:H 4:H 3:L 5:LH", reached.toString());
    }

    @Test
    public void noStoredGoalsShowsTheEmptyText() {
        // With the stored goal data removed, type 0 still pushes new views, but with no rows.
        Home.prefs().edit().remove("DartBackgroundGoalData").commit();
        int widgetId = WidgetTest.place();
        RemoteViews before = Home.widgetViews(widgetId);
        start(0);
        assertNotSame(before, Home.widgetViews(widgetId));
        assertEquals(0, Home.rows(widgetId, R.id.listViewer).size());
        assertEquals(Home.context().getString(R.string.widgetEmptyText), Home.text(Home.widgetViews(widgetId), R.id.emptyView));
    }
}
