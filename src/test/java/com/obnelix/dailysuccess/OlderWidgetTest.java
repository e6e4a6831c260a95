/*
 * Places the older fixed-size widgets over three stored actions and checks their rows, header,
 * counts and taps through the Home helpers that apply and tap RemoteViews. setUp writes the
 * actions straight into the database in a fixed order, so the action ids 1, 2 and 3 used with
 * state() match list positions 0, 1 and 2. The legacy SharedPreferences file carries the display
 * and sync switches, and update() resends the system's widget update after such a change. The Tone
 * shadow counts in a static field, which setUp zeroes because it would otherwise carry over
 * between tests.
 */
package com.obnelix.dailysuccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.obnelix.dailysuccess.DataSync.DBSyncService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The older fixed-size widgets: WidgetProvider_2x2…3x4 placed through AppWidgetManager
 * over actions in actions.db, rows from the bound WidgetListFactory, taps as the rows' fill-ins
 * merged into the list's click template.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Tone.class)
public class OlderWidgetTest {
    @Before
    public void setUp() {
        WidgetTest.Tone.played = 0;
        android.database.sqlite.SQLiteDatabase db = Home.database();
        // Scheduled every day: high and open (note, alarm on), mid and done, low and open (note).
        Object[][] actions = {{"Drink water", 0, 0, "8 glasses", 1}, {"Read pages", 1, 1, null, 0}, {"Walk the dog", 2, 0, "park", 0}};
        for (Object[] action : actions) {
            ContentValues values = new ContentValues();
            values.put("action", (String) action[0]);
            values.put("priority", (int) action[1]);
            values.put("state", (int) action[2]);
            values.put("note", (String) action[3]);
            values.put("enabled", (int) action[4]);
            // schedule and all seven days are set, so every action shows whatever weekday the test
            // runs on.
            for (String day : new String[] {"schedule", "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"})
                values.put(day, 1);
            db.insert("actions", null, values);
        }
    }

    private static SharedPreferences legacy() {
        return Home.context().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
    }

    private static int state(int actionId) {
        // Ids follow setUp's insert order: 1 Drink water, 2 Read pages, 3 Walk the dog.
        return DatabaseHelper.getInstance(Home.context()).getStatus(actionId);
    }

    private static int visibility(int widgetId, int viewId) {
        // Inflates the widget's current RemoteViews into real views so a view's visibility can be
        // read.
        return Home.apply(Home.widgetViews(widgetId)).findViewById(viewId).getVisibility();
    }

    private static void tapRow(int widgetId, int position, int viewId) throws Exception {
        // Picks the row at that position in listViewr and taps viewId within it.
        Home.tap(widgetId, R.id.listViewr, Home.rows(widgetId, R.id.listViewr).get(position), viewId);
    }

    /** The update the system sends a placed widget's provider (through the manifest). */
    private static void update(int widgetId) {
        // Always addressed to WidgetProvider_3x4, whatever provider placed the widget; the later
        // checks use the widget from the last loop pass, which is a 3x4 one.
        Home.context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(Home.context(), WidgetProvider_3x4.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        // Lets the broadcast and the work it starts run before the widget is read.
        Home.settle();
    }

    @Test
    public void placedWidgetsShowTheDaysActionsHeaderAndEmptyText() throws Exception {
        int widgetId = 0;
        // Each size is placed in turn and must show the same content; widgetId keeps the last one
        // placed.
        for (Class<? extends WidgetProviderBase> provider : List.of(WidgetProvider_2x2.class, WidgetProvider_2x3.class,
                WidgetProvider_2x4.class, WidgetProvider_3x4.class)) {
            widgetId = Home.placeWidget(provider, R.layout.widgetlayout);
            List<RemoteViews> rows = Home.rows(widgetId, R.id.listViewr);
            assertEquals(3, rows.size());
            String[] priorities = {"high_priority_shape", "medium_priority_shape", "low_priority_shape"};
            for (int i = 0; i < 3; i++) {
                assertEquals(new String[] {"Drink water", "Read pages", "Walk the dog"}[i], Home.text(rows.get(i), R.id.widgetText));
                assertEquals(priorities[i], Home.resource(rows.get(i), R.id.priority, "setImageResource"));
                // Only Read pages, with state 1, is drawn checked.
                assertEquals(i == 1 ? "checkbox_on_background6" : "checkbox_off_background7",
                        Home.resource(rows.get(i), R.id.checkBox, "setBackgroundResource"));
            }
            RemoteViews views = Home.widgetViews(widgetId);
            // High header while a high-priority action is still open.
            assertEquals("high_priority_widget_header_shape", Home.resource(views, R.id.headerLayout, "setBackgroundResource"));
            // The percent mode is the default: one of three done.
            assertEquals("33%", Home.text(views, R.id.remainingCount));
            // Refresh stays hidden with no SyncKey set, and undo stays hidden with nothing toggled
            // yet.
            assertEquals(View.GONE, visibility(widgetId, R.id.refreshIcon));
            assertEquals(View.GONE, visibility(widgetId, R.id.undoButton));
            // None of the current widget's parts.
            assertNull(Home.apply(views).findViewById(R.id.listViewer));
            assertNull(Home.apply(views).findViewById(R.id.headerListView));
        }

        // The remaining count instead: high only while high ones are open.
        legacy().edit().putBoolean("OvalIndicatorModePreferenceKey", false).commit();
        update(widgetId);
        // Two actions are open, but only Drink water is high, so the count reads 1.
        assertEquals("1", Home.text(Home.widgetViews(widgetId), R.id.remainingCount));

        // An update's worker thread ends with its service.
        ServiceController<UpdateScrollableWidgetService> updater = Robolectric.buildService(UpdateScrollableWidgetService.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId})).create().startCommand(0, 1);
        // Taken from the service's workerThread field so the test can watch it end once the
        // service is destroyed; the join waits at most one second.
        Thread worker = (Thread) Home.field(updater.get(), "workerThread");
        updater.destroy();
        worker.join(1000);
        assertFalse(worker.isAlive());

        // With no actions, the list is empty and the header switches to the all-done shape.
        DatabaseHelper.getInstance(Home.context()).getWritableDatabase().delete("actions", null, null);
        update(widgetId);
        assertEquals(0, Home.rows(widgetId, R.id.listViewr).size());
        assertEquals("all_done_widget_header_shape", Home.resource(Home.widgetViews(widgetId), R.id.headerLayout, "setBackgroundResource"));
        assertEquals(Home.context().getString(R.string.widgetEmptyText), Home.text(Home.widgetViews(widgetId), R.id.emptyView));
    }

    @Test
    public void rowTapsToggleOpenAndSyncAndRefreshAsksForDownload() throws Exception {
        // SyncKey on and contentChanged set, so the upload started by a toggle can be seen
        // clearing contentChanged below.
        legacy().edit().putBoolean("SyncKey", true).putBoolean("contentChanged", true).commit();
        int widgetId = Home.placeWidget(WidgetProvider_3x4.class, R.layout.widgetlayout);

        // Row 2 is Walk the dog, id 3, and is open, so the tap marks it done, plays the tone once
        // and records position 2.
        tapRow(widgetId, 2, R.id.checkBox);
        assertEquals(1, state(3));
        assertEquals(1, WidgetTest.Tone.played);
        assertEquals(2, legacy().getInt("com.obnelix.dailysuccess.EXTRA_POSITION", -1));
        assertEquals("checkbox_on_background6", Home.resource(Home.rows(widgetId, R.id.listViewr).get(2), R.id.checkBox, "setBackgroundResource"));
        assertEquals(View.VISIBLE, visibility(widgetId, R.id.undoButton));
        // The Drive sync uploads (in the background) and marks the data synced.
        for (int i = 0; i < 100 && legacy().getBoolean("contentChanged", true); i++) Thread.sleep(50);
        assertFalse(legacy().getBoolean("contentChanged", true));

        // Row 1 is Read pages, already done: the tap reopens it and plays no tone, so the count
        // stays at 1.
        tapRow(widgetId, 1, R.id.checkBox);
        assertEquals(0, state(2));
        assertEquals(1, WidgetTest.Tone.played);

        // Tapping a row's text opens the main screen and leaves the action's state alone.
        tapRow(widgetId, 0, R.id.widgetText);
        assertEquals(MainActivity.class.getName(), shadowOf(Home.context()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, state(1));

        assertEquals(View.VISIBLE, visibility(widgetId, R.id.refreshIcon));
        Intent refresh = shadowOf(Home.click(widgetId, R.id.refreshIcon)).getSavedIntent();
        assertEquals(DBSyncService.class.getName(), refresh.getComponent().getClassName());
        assertEquals(0, refresh.getIntExtra("IntegerIntentKey", -1));
    }

    @Test
    public void undoRestoresTheLastToggleOnceAndLeavesTheCurrentWidget() throws Exception {
        // A current-style widget is placed first; its views must be the very same object at the
        // end, so nothing here may redraw it.
        int current = Home.placeWidget();
        RemoteViews currentViews = Home.widgetViews(current);
        int widgetId = Home.placeWidget(WidgetProvider_2x3.class, R.layout.widgetlayout);

        tapRow(widgetId, 0, R.id.checkBox);
        assertEquals(1, state(1));
        Home.tap(widgetId, R.id.undoButton);
        assertEquals(0, state(1));
        // Undo names the restored action in a toast and hides itself.
        assertEquals("'Drink water' recovered", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(widgetId, R.id.undoButton));

        // Nothing left to undo: nothing changes, nothing is said.
        Home.tap(widgetId, R.id.undoButton);
        assertEquals(0, state(1));
        // Still one toast: the second undo found nothing to restore.
        assertEquals(1, ShadowToast.shownToastCount());
        assertSame(currentViews, Home.widgetViews(current));
    }

    @Test
    public void updateWidgetServiceDrawsStyledRows() {
        int widgetId = Home.placeWidget(WidgetProvider_2x4.class, R.layout.widgetlayout);
        // UpdateWidgetService draws its rows as children of the widgetll container, where the test
        // reads them.
        Home.context().startService(new Intent(Home.context(), UpdateWidgetService.class).setAction("UPDATE_WIDGET")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        Home.settle();

        View widget = Home.apply(Home.widgetViews(widgetId));
        assertEquals("1", ((TextView) widget.findViewById(R.id.remainingCount)).getText().toString());
        ViewGroup rows = widget.findViewById(R.id.widgetll);
        assertEquals(3, rows.getChildCount());
        // Row 0 bold, row 1 (done) italic, row 2 bold italic, each span running to the end of the
        // text.
        int[] styles = {Typeface.BOLD, Typeface.ITALIC, Typeface.BOLD_ITALIC};
        int[] priorityColors = {R.color.RED, 0, R.color.BLUE};
        for (int i = 0; i < 3; i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.widgetText);
            Spanned spanned = (Spanned) text.getText();
            StyleSpan[] spans = spanned.getSpans(0, spanned.length(), StyleSpan.class);
            assertEquals(styles[i], spans[0].getStyle());
            assertEquals(spanned.length(), spanned.getSpanEnd(spans[0]));
            // The done row is gray and the open rows are black.
            assertEquals(Home.context().getColor(i == 1 ? R.color.GRAY : R.color.BLACK), text.getCurrentTextColor());
            View priority = rows.getChildAt(i).findViewById(R.id.priority);
            // The done row hides its priority mark; open rows show red for high and blue for low.
            if (i == 1) assertEquals(View.INVISIBLE, priority.getVisibility());
            else assertEquals(Home.context().getColor(priorityColors[i]), ((ColorDrawable) priority.getBackground()).getColor());
            assertEquals(View.GONE, rows.getChildAt(i).findViewById(R.id.checkBox).getVisibility());
        }
    }
}
