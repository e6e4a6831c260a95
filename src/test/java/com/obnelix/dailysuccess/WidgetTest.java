/*
 * Robolectric tests drive the resizable home-screen widget end to end. Each test places a widget
 * through Home, reads the header and row RemoteViews its factories produce, and taps by applying
 * the rows' click intents. Three shadows stand in for framework pieces: Manager records which
 * collection was told to reload and merges partial updates into the stored widget views, Host
 * records deleted ids, and Tone counts plays. setUp clears their static state and installs a fake
 * Dart handler on the method channel; that handler both records calls and writes checkbox changes
 * back into the stored goal JSON, so the next rebind sees them.
 */
package com.obnelix.dailysuccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obnelix.dailysuccess.activities.WidgetNumberPickerPopupActivity;
import com.obnelix.dailysuccess.app_widgets.HandleClickService;
import com.obnelix.dailysuccess.app_widgets.HeaderService;
import com.obnelix.dailysuccess.services.HeaderReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.action.Action;
import app.flutter.AppHelper;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * The resizable widget: placed through AppWidgetManager, refreshed by broadcasts to
 * WidgetProvider_res, rows from the bound factories, taps as the rows' fill-in intents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetTest.Host.class, WidgetTest.Manager.class, WidgetTest.Tone.class})
public class WidgetTest {
    // Channel name the fake Dart handler registers on; tearDown unregisters it so one test's
    // handler cannot answer another's calls.
    static final String CHANNEL = "flutter.com.obnelix.dailysuccess.";
    // Each Dart call as "method arguments", in call order; tests assert exact strings and indexes,
    // so any extra call shifts what dart.get(n) returns.
    static final List<String> dart = new ArrayList<>();

    /** The launcher: records which collections the app asks it to reload. */
    @Implements(AppWidgetManager.class)
    public static class Manager extends ShadowAppWidgetManager {
        /**
         * One letter per reload request, in order: "H" for the header list and "L" for any other
         * view id, so "LH" and "HL" are different results.
         */
        static final List<String> notified = new ArrayList<>();

        /**
         * Replaces the real notification, so nothing is reloaded here; the tests only see which
         * collections were asked for.
         */
        @Implementation
        protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
            notified.add(viewId == R.id.headerListView ? "H" : "L");
        }

        /** As the widget service does: the actions are merged into the widget's views. */
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // mergeRemoteViews is reached by reflection; it changes the views object
            // Home.widgetViews returns instead of replacing it, so only a full update gives that
            // id a new instance.
            ReflectionHelpers.callInstanceMethod(Home.widgetViews(appWidgetId), "mergeRemoteViews",
                    ReflectionHelpers.ClassParameter.from(RemoteViews.class, views));
        }
    }

    /** A host deleting a widget id unbinds that widget. */
    @Implements(AppWidgetHost.class)
    public static class Host extends ShadowAppWidgetHost {
        static final List<Integer> deleted = new ArrayList<>();

        @Implementation
        protected void deleteAppWidgetId(int appWidgetId) {
            // Records the id instead of unbinding, so a test can assert that deleting a widget
            // never released its id through the host.
            deleted.add(appWidgetId);
        }
    }

    /** The completion tone: opens and counts its plays. */
    @Implements(Ringtone.class)
    public static class Tone {
        /**
         * Static because Robolectric creates a separate shadow per Ringtone; setUp resets it to 0.
         */
        static int played;

        @Implementation
        protected boolean createLocalMediaPlayer() {
            // Reports the local player as created, so play() is reached without real media.
            return true;
        }

        @Implementation
        protected void play() {
            // Tests expect exactly one play when an action is completed and none when it is
            // unchecked.
            played++;
        }
    }

    @Before
    public void setUp() throws Exception {
        Manager.notified.clear();
        Host.deleted.clear();
        Tone.played = 0;
        dart.clear();
        // Every test starts from the goals fixture; storeAction and the widget rows later read
        // that data from the DartBackgroundGoalData preference.
        Home.storeGoals("goals.json");
        // The Dart side: records each call; a checkbox change (id:state) becomes the action's
        // state in its stored data, a number (id:5.0) is only recorded; answers with score data.
        BinaryMessenger.setDartHandler(CHANNEL, (call, result) -> {
            // The call is recorded before it is answered, so dart holds it whatever the widget
            // does with the reply.
            dart.add(call.method + " " + call.arguments);
            if (call.method.equals("updateActionInFlutter")) {
                // pendingData holds "id:value" pairs joined by '|'; for example "1:1" sets action
                // 1's state to 1.
                for (String change : ((String) call.<String>argument("pendingData")).split("\\|")) {
                    String[] idValue = change.split(":");
                    // A value with a dot, such as "2:5.0" from the number picker, is only recorded
                    // and never written as a state.
                    if (!idValue[1].contains(".")) storeAction(Integer.parseInt(idValue[0]), "state", Integer.parseInt(idValue[1]));
                }
                // The same score reply is returned for every update; after a checkbox tap the
                // header shows its remaining count, "2".
                result.success("2:50:0:0:1:1");
            } else {
                // Every other method, such as the reset and refresh calls, simply succeeds.
                result.success(true);
            }
        });
    }

    @After
    public void tearDown() {
        BinaryMessenger.setDartHandler(CHANNEL, null);
    }

    /** Changes a field of the action in the stored goals JSON, as the Dart UI would save it. */
    static void storeAction(int actionId, String field, Object value) {
        try {
            // The stored array has two elements: index 0 holds goalMap, each goal carrying its own
            // actionMap, and index 1 holds a top-level actionMap. Every actionMap is searched, so
            // the field changes wherever the action appears.
            JSONArray data = new JSONArray(Home.prefs().getString("DartBackgroundGoalData", ""));
            List<JSONArray> maps = new ArrayList<>();
            maps.add(data.getJSONObject(1).getJSONArray("actionMap"));
            JSONArray goals = data.getJSONObject(0).getJSONArray("goalMap");
            for (int g = 0; g < goals.length(); g++) maps.add(goals.getJSONObject(g).getJSONArray("actionMap"));
            for (JSONArray map : maps)
                for (int a = 0; a < map.length(); a++)
                    if (map.getJSONObject(a).getInt("actionId") == actionId) map.getJSONObject(a).put(field, value);
            // commit() writes synchronously, so the widget's next rebind reads the change.
            Home.prefs().edit().putString("DartBackgroundGoalData", data.toString()).commit();
        } catch (Exception e) {
            // A malformed fixture fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }

    static int place() {
        // At 320 dp every header section stays visible, unlike the 100 dp case in
        // eachWidgetsHeaderFitsItsOwnWidth.
        return place(320);
    }

    /** Places the widget as a launcher does: bound, then given its width in dp. */
    static int place(int width) {
        int id = Home.placeWidget();
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, width);
        // Updating the options runs the provider's resize path;
        // resizeStoresIdAndRemovingOneLeavesTheOther shows that this path stores the widget's id.
        AppWidgetManager.getInstance(Home.context()).updateAppWidgetOptions(id, size);
        return id;
    }

    static RemoteViews header(int widgetId) {
        // The header collection has a single row, at position 0; each call fetches it afresh, so
        // it reflects current preferences.
        return Home.rows(widgetId, R.id.headerListView).get(0);
    }

    static RemoteViews row(int widgetId, int position) {
        return Home.rows(widgetId, R.id.listViewer).get(position);
    }

    /** A tap on a header view: the last click the header set on it, as Android applies it. */
    static void tapHeader(int widgetId, int viewId) throws Exception {
        Home.tap(widgetId, R.id.headerListView, header(widgetId), viewId);
    }

    static void tapRow(int widgetId, int position, int viewId) throws Exception {
        Home.tap(widgetId, R.id.listViewer, row(widgetId, position), viewId);
    }

    static int visibility(RemoteViews views, int viewId) {
        // The RemoteViews are applied to a real view, because visibility can only be read from the
        // inflated views.
        return Home.apply(views).findViewById(viewId).getVisibility();
    }

    static boolean struck(RemoteViews row) {
        CharSequence text = ((TextView) Home.apply(row).findViewById(R.id.actionText)).getText();
        // A done action shows its text with a StrikethroughSpan; struck() reports whether any such
        // span is present.
        return ((Spanned) text).getSpans(0, text.length(), StrikethroughSpan.class).length > 0;
    }

    @Test
    public void placedWidgetShowsStoredDayAndRows() throws Exception {
        // The stored score string supplies the header's count, percent and race value; private
        // mode shows the private indicator.
        Home.prefs().edit().putString("DartBackgroundScoreData", "3:25:-12:1:1:1")
                .putString("WidgetTitleKey", "<b>Today</b>").putBoolean("PrivateModePreferencesKey", true).commit();
        int widgetId = place();

        RemoteViews header = header(widgetId);
        assertEquals("Today", Home.text(header, R.id.appTitle));
        assertEquals("3", Home.text(header, R.id.countRemaining));
        assertEquals("25%", Home.text(header, R.id.percentCompleted));
        // The negative race value is shown without its sign, and its two digits carry a
        // RelativeSizeSpan.
        CharSequence ahead = ((TextView) Home.apply(header).findViewById(R.id.raceTheDay)).getText();
        assertEquals("12", ahead.toString());
        assertEquals(1, ((Spanned) ahead).getSpans(0, 2, RelativeSizeSpan.class).length);
        assertEquals(View.VISIBLE, visibility(header, R.id.privateIndicator));
        assertEquals(View.VISIBLE, visibility(header, R.id.appTitle));
        // The chosen text size (step 4, small) sizes the title.
        Home.prefs().edit().putFloat("WidgetTextSizeKey", 4f).commit();
        CharSequence title = ((TextView) Home.apply(header(widgetId)).findViewById(R.id.appTitle)).getText();
        assertEquals(17, ((Spanned) title).getSpans(0, title.length(), AbsoluteSizeSpan.class)[0].getSize());

        // The fixture's four actions come in this order; only the fourth is stored as done, so
        // only it is struck and shows the checked background.
        List<RemoteViews> rows = Home.rows(widgetId, R.id.listViewer);
        String[] titles = {"Drink water", "Read pages", "Walk the dog", "Call a friend"};
        String[] priorities = {"high_priority_shape", "medium_priority_shape", "low_priority_shape", "medium_priority_shape"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], Home.text(rows.get(i), R.id.actionText));
            assertEquals(priorities[i], Home.resource(rows.get(i), R.id.priority, "setImageResource"));
            assertEquals(i == 3, struck(rows.get(i)));
            assertEquals(i == 3 ? "checkbox_on_background6" : "checkbox_off_background7",
                    Home.resource(rows.get(i), R.id.checkBox, "setBackgroundResource"));
        }

        // The header is read again after the change, so the race view is hidden on the next bind
        // without a refresh broadcast.
        Home.prefs().edit().putBoolean("RaceTheDayKey", false).commit();
        assertEquals(View.GONE, visibility(header(widgetId), R.id.raceTheDay));
        // Per-widget colours: a semi-transparent background gives the transparent shape.
        Home.prefs().edit().putBoolean("UseGlobalColorsKey", false).putInt("DefaultUserBackgroundColorKey", 12).commit();
        // Widget colours are applied only by a full refresh; settle() lets the broadcast run
        // before the views are read.
        AppHelper.refreshWidget(Home.context(), 0);
        Home.settle();
        assertEquals("widgetshape_transparent", Home.resource(Home.widgetViews(widgetId), R.id.widgetImageBackground, "setBackgroundResource"));
    }

    @Test
    public void emptyAndAllDoneTexts() throws Exception {
        // With no goals and no actions, the list has no rows and the empty view shows the plain
        // empty text.
        Home.prefs().edit().putString("DartBackgroundGoalData", "[{\"goalMap\":[]},{\"actionMap\":[]}]").commit();
        int widgetId = place();
        assertEquals(0, Home.rows(widgetId, R.id.listViewer).size());
        assertEquals(Home.context().getString(R.string.widgetEmptyText), Home.text(Home.widgetViews(widgetId), R.id.emptyView));

        Home.storeGoals("goals.json");
        // Action 4 is already done in the fixture, so marking 1 to 3 done leaves nothing open and
        // the empty view switches to the all-done text.
        for (int id = 1; id <= 3; id++) storeAction(id, "state", 1);
        AppHelper.refreshWidget(Home.context(), 0);
        Home.settle();
        assertEquals(Home.context().getString(R.string.allDone), Home.text(Home.widgetViews(widgetId), R.id.emptyView));
    }

    @Test
    public void resizeStoresIdAndRemovingOneLeavesTheOther() throws Exception {
        int first = place();
        int second = place();
        // The widget placed last is the one stored as active.
        assertEquals(second, Home.prefs().getInt("ActvieWidgetIdKey", 0));

        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(Home.context(), WidgetProvider_res.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, first);
        Home.context().sendBroadcast(deleted);
        Home.settle();
        // Removing the first widget never deletes an id through the host.
        assertTrue(Host.deleted.isEmpty());
        RemoteViews before = Home.widgetViews(second);
        AppHelper.refreshWidget(Home.context(), 0);
        Home.settle();
        // A new views object for the second widget shows that it is still refreshed after the
        // other one is removed.
        assertNotSame(before, Home.widgetViews(second));
    }

    @Test
    public void updateTypesReachHeaderAndList() throws Exception {
        int widgetId = place();
        StringBuilder reached = new StringBuilder();
        // For each update type, "U" marks a full update that replaced the widget's views, followed
        // by the letters of the collections asked to reload.
        for (int type = 0; type <= 11; type++) {
            Manager.notified.clear();
            RemoteViews before = Home.widgetViews(widgetId);
            Bundle goal = new Bundle();
            goal.putInt("GoalIdIntentKey", 2);
            // Only type 7 carries a goal; the test later checks that its GoalIdIntentKey was
            // stored.
            AppHelper.sendMessage(Home.context(), type, type == 7 ? goal : null);
            Home.settle();
            // The 100 ms idle runs work posted with a delay, so late reloads are included in the
            // record.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            reached.append(' ').append(type).append(':').append(before != Home.widgetViews(widgetId) ? "U" : "")
                    .append(String.join("", Manager.notified));
        }
        // Types 0 and 10 only replace the views; type 1 reloads the list and then the header, and
        // type 5 does so in the reverse order.
        assertEquals(" 0:U 1:LH 2:H 3:H 4:L 5:HL 6:L 7:L 8:H 9:H 10:U 11:L", reached.toString());
        assertEquals(2, Home.prefs().getInt("GoalIdIntentKey", 0));
    }

    @Test
    public void checkboxMarksYesNoActionDoneAndOpen() throws Exception {
        int widgetId = place();
        NotificationManager notifications = (NotificationManager) Home.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted first so the test can show that completing an action cancels
        // it.
        notifications.notify(1, new Notification.Builder(Home.context(), "AlertChannel_1").setSmallIcon(R.drawable.checkbox_on_background7).build());

        // Row 0 is a yes/no action: one tap sends state 1 to Dart, plays the tone once, clears the
        // notification and rebinds the row as struck.
        tapRow(widgetId, 0, R.id.statusGroup);
        assertEquals("[updateActionInFlutter {pendingData=1:1}]", dart.toString());
        assertEquals(1, Tone.played);
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("2", Home.text(header(widgetId), R.id.countRemaining));
        assertTrue(struck(row(widgetId, 0)));
        assertEquals("checkbox_on_background6", Home.resource(row(widgetId, 0), R.id.checkBox, "setBackgroundResource"));

        // A second tap sends state 0 and plays no further tone.
        tapRow(widgetId, 0, R.id.statusGroup);
        assertEquals("updateActionInFlutter {pendingData=1:0}", dart.get(1));
        assertEquals(1, Tone.played);
        assertFalse(struck(row(widgetId, 0)));
    }

    @Test
    public void rowTapsOpenPickerAndMainActivity() throws Exception {
        int widgetId = place();
        // Row 1 is a count action, so its checkbox opens the picker with the Action serialized
        // into the intent.
        tapRow(widgetId, 1, R.id.statusGroup);
        Intent popup = shadowOf(Home.context()).getNextStartedActivity();
        assertEquals(WidgetNumberPickerPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("Read pages", ((Action) popup.getSerializableExtra("ActionObjectIntentKey")).title);

        // The left side opens MainActivity to show the action, storing its id and clearing
        // WidgetClickedKey.
        tapRow(widgetId, 0, R.id.left);
        Intent left = shadowOf(Home.context()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), left.getComponent().getClassName());
        assertEquals(1, Home.prefs().getInt("NewActionIdKey", 0));
        assertFalse(Home.prefs().getBoolean("WidgetClickedKey", true));

        // The right side of row 2 (action 3) opens MainActivity in edit mode; the action id goes
        // into both the extra and the preferences, together with its goal 2, and WidgetClickedKey
        // is set.
        tapRow(widgetId, 2, R.id.right);
        Intent right = shadowOf(Home.context()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), right.getComponent().getClassName());
        assertEquals("EDIT_ACTION_FROM_WIDGET", right.getStringExtra("Edit_Key"));
        assertEquals(3, right.getIntExtra("Row_ID_Intent_Key", 0));
        assertEquals(3, Home.prefs().getInt("EditActionIdKey", 0));
        assertEquals(2, Home.prefs().getInt("GoalIdIntentKey", 0));
        assertTrue(Home.prefs().getBoolean("WidgetClickedKey", false));

        // A goal's left side (goals view) opens the app anew, so the stored goal is read.
        Home.runService(new Intent(Home.context(), HandleClickService.class)
                .putExtra("StringIntentKey", "com.obnelix.dailysuccess.CLICK_GOAL_LEFT").putExtra("com.obnelix.dailysuccess.EXTRA_GROUPID", 2));
        // FLAG_ACTIVITY_CLEAR_TASK starts the app anew rather than reusing a running task.
        Intent goal = shadowOf(Home.context()).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, goal.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals(2, Home.prefs().getInt("NewGoalIdKey", 0));
    }

    @Test
    public void headerTaps() throws Exception {
        int widgetId = place();
        // The toggle hides completed actions, taking the list from 4 rows to 3, and a second tap
        // shows them again; each state announces itself in a toast.
        tapHeader(widgetId, R.id.showCompletedToggle);
        assertEquals(Home.context().getString(R.string.hidingCompletedActions), ShadowToast.getTextOfLatestToast());
        assertEquals(3, Home.rows(widgetId, R.id.listViewer).size());
        tapHeader(widgetId, R.id.showCompletedToggle);
        assertEquals(Home.context().getString(R.string.showingCompletedActions), ShadowToast.getTextOfLatestToast());
        assertEquals(4, Home.rows(widgetId, R.id.listViewer).size());

        // The menu button sets ShowIndicatorCommandKey and flips the header to its second child.
        tapHeader(widgetId, R.id.menuButton);
        assertTrue(Home.prefs().getBoolean("ShowIndicatorCommandKey", false));
        assertEquals(1, ((ViewFlipper) Home.apply(header(widgetId)).findViewById(R.id.viewFlipper)).getDisplayedChild());

        RemoteViews before = Home.widgetViews(widgetId);
        // Tapping the percent causes a full update, which gives the widget a new views object.
        tapHeader(widgetId, R.id.percentCompleted);
        assertNotSame(before, Home.widgetViews(widgetId));
        // The sync icon calls refreshDataInFlutter only when SyncKey is true.
        Home.prefs().edit().putBoolean("SyncKey", true).commit();
        tapHeader(widgetId, R.id.syncIcon);
        assertTrue(dart.contains("refreshDataInFlutter null"));

        // The header receiver rebinds the header with the sync state; its taps still reach the app.
        Home.context().sendBroadcast(new Intent(Home.context(), HeaderReceiver.class).putExtra("SyncDataIntentKey", "DbSyncStarted"));
        Home.settle();
        List<Object> adapters = Home.actions(Home.widgetViews(widgetId), "SetRemoteViewsAdapterIntent", R.id.headerListView);
        // The newest adapter intent of the header list carries the sync state, which shows the
        // header was rebound with it.
        assertEquals("DbSyncStarted", ((Intent) Home.field(adapters.get(adapters.size() - 1), "mIntent")).getStringExtra("SyncDataIntentKey"));
        tapHeader(widgetId, R.id.appTitle);
        assertEquals(MainActivity.class.getName(), shadowOf(Home.context()).getNextStartedActivity().getComponent().getClassName());
        // The count tap opens MainActivity and resets StartWithTabKey to 0, overriding the stored
        // 3.
        Home.prefs().edit().putInt("StartWithTabKey", 3).commit();
        tapHeader(widgetId, R.id.countRemaining);
        assertEquals(MainActivity.class.getName(), shadowOf(Home.context()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, Home.prefs().getInt("StartWithTabKey", 3));
    }

    @Test
    public void eachWidgetsHeaderFitsItsOwnWidth() throws Exception {
        int wide = place();
        int narrow = place(100);
        // One header service serves both widgets, a factory each.
        RemoteViewsService service = Robolectric.buildService(HeaderService.class).create().get();
        List<RemoteViewsService.RemoteViewsFactory> factories = new ArrayList<>();
        for (int widgetId : new int[] {wide, narrow})
            factories.add(service.onGetViewFactory(new Intent(Home.context(), HeaderService.class).putExtra("appWidgetId", widgetId)));
        for (int i = 0; i < 2; i++) {
            // onDataSetChanged is called before getViewAt, in the order a launcher would use.
            factories.get(i).onDataSetChanged();
            RemoteViews header = factories.get(i).getViewAt(0);
            // Narrower than half the screen: only the first section stays.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, visibility(header, R.id.appTitle));
        }
    }

    @Test
    public void undoRestoresLastTappedAction() throws Exception {
        int widgetId = place();
        // The undo replays the reverse of the last tap as a second Dart call (state 0) and names
        // the restored action in its toast.
        tapRow(widgetId, 0, R.id.statusGroup);
        assertTrue(struck(row(widgetId, 0)));
        tapHeader(widgetId, R.id.undoButton);
        assertEquals("'Drink water' restored", ShadowToast.getTextOfLatestToast());
        assertEquals("updateActionInFlutter {pendingData=1:0}", dart.get(1));
        assertFalse(struck(row(widgetId, 0)));
    }

    @Test
    public void hiddenCompletedAndUnknownTextSize() throws Exception {
        // Size 8 is not a known step, so it is replaced by 3 and stored; with completed actions
        // hidden, action 4 disappears.
        Home.prefs().edit().putBoolean("ShowCompletedActionsKey", false).putFloat("WidgetTextSizeKey", 8f).commit();
        int widgetId = place();
        assertEquals(3, Home.rows(widgetId, R.id.listViewer).size());
        assertEquals(3f, Home.prefs().getFloat("WidgetTextSizeKey", 0f), 0f);
        // Without a stored WidgetTitleKey, the title falls back to "My List".
        assertEquals("My List", Home.text(header(widgetId), R.id.appTitle));
    }

    @Test
    public void dayStartBannerResetsTheDay() throws Exception {
        // The stored reset time lies one day (86,400,000 ms) before TodayState's start of today,
        // so the day counts as not yet reset.
        long yesterday = app.action.TodayState.getInstance(Home.context(), true).today.getTimeInMillis() - 86400000L;
        Home.prefs().edit().putLong("ResetTimeStamp", yesterday).putBoolean("AutomaticResetFlagKey", true).commit();
        int widgetId = place();
        // With an automatic reset due, the banner is shown with today's date in the "EEEE, LLL d"
        // format.
        assertEquals(View.VISIBLE, visibility(Home.widgetViews(widgetId), R.id.resetViewLayout));
        String date = new java.text.SimpleDateFormat("EEEE, LLL d", java.util.Locale.getDefault()).format(new java.util.Date());
        assertEquals(date, Home.text(Home.widgetViews(widgetId), R.id.dateView));

        // The reset button stores today's start as the new reset time, sends it to Dart as the
        // first call and hides the banner.
        Home.tap(widgetId, R.id.resetButton);
        long today = app.action.TodayState.getInstance(Home.context(), true).today.getTimeInMillis();
        assertEquals(today, Home.prefs().getLong("ResetTimeStamp", 0));
        assertEquals("resetListInFlutter {resetTimeStamp=" + today + "}", dart.get(0));
        assertEquals(View.GONE, visibility(Home.widgetViews(widgetId), R.id.resetViewLayout));
    }

    @Test
    public void goalsViewAndNumbersStayBehindPlus() throws Exception {
        Home.prefs().edit().putBoolean("GoalsInWidgetKey", true).commit();
        int widgetId = place();
        // Neither HPKey nor HPSKey is written while the widget is placed.
        assertFalse(Home.prefs().contains("HPKey") || Home.prefs().contains("HPSKey"));
        List<Object> adapters = Home.actions(Home.widgetViews(widgetId), "SetRemoteViewsAdapterIntent", R.id.listViewer);
        assertEquals("com.obnelix.dailysuccess.app_widgets.ListViewService",
                ((Intent) Home.field(adapters.get(adapters.size() - 1), "mIntent")).getComponent().getClassName());
        // Although the goals view was asked for, the list is bound to ListViewService and the flag
        // is turned off.
        assertFalse(Home.prefs().getBoolean("GoalsInWidgetKey", true));
        assertEquals(View.GONE, visibility(row(widgetId, 1), R.id.statusLayout));
        // Row 1 is the count action; both its status layout and its number are hidden here.
        assertEquals(View.GONE, visibility(row(widgetId, 1), R.id.numericalValue));
    }

    @Test
    public void tapsOnRemovedActionChangeNothing() throws Exception {
        int widgetId = place();
        // Action 1 is completed first; then the strike-through id is removed and the action's id
        // changed to 9.
        tapRow(widgetId, 0, R.id.statusGroup);
        RemoteViews stale = row(widgetId, 0);
        Home.prefs().edit().remove("WidgetStrikeThroughIdKey").commit();
        storeAction(1, "actionId", 9);
        // The stale row still points at action 1, which no longer exists.
        Home.tap(widgetId, R.id.listViewer, stale, R.id.statusGroup);
        tapHeader(widgetId, R.id.undoButton);
        // The undo cannot find the action, so it shows the cannot-recover toast, and neither tap
        // adds a Dart call beyond the first.
        assertEquals(Home.context().getString(R.string.cannotRecover), ShadowToast.getTextOfLatestToast());
        assertEquals(1, dart.size());
        assertFalse(Home.prefs().contains("WidgetStrikeThroughIdKey"));
    }

    /** The popup the checkbox of a count action opens. */
    static WidgetNumberPickerPopupActivity picker(int widgetId) throws Exception {
        // Row 1's checkbox starts the picker; the activity is built from the intent that tap
        // started.
        tapRow(widgetId, 1, R.id.statusGroup);
        return Robolectric.buildActivity(WidgetNumberPickerPopupActivity.class, shadowOf(Home.context()).getNextStartedActivity()).setup().get();
    }

    static String field(Activity popup, int viewId) {
        return ((TextView) popup.findViewById(viewId)).getText().toString();
    }

    @Test
    public void numberPickerAddsToAccumulatingAction() throws Exception {
        // With accumulation on and 15 already completed, the picker adds to that total instead of
        // replacing it.
        storeAction(2, "accumulateNumFloat", 1);
        storeAction(2, "numberCompleted", 15);
        Home.prefs().edit().putBoolean("CompletedPreferencesKey", true).commit();
        WidgetNumberPickerPopupActivity popup = picker(place());
        assertEquals("Read pages", field(popup, R.id.titleText));
        popup.findViewById(R.id.addButton).performClick();
        popup.findViewById(R.id.addButton).performClick();
        assertEquals("2.0", field(popup, R.id.numericValue));
        // Two adds make 2.0, so the message shows 15 + 2 = 17.0 completed against the target of
        // 20.0.
        assertEquals("Completed: 17.0\nTarget: 20.0\nToday:", field(popup, R.id.messageText));
        // Three minus clicks from 2.0 stop at 0.0; the value never goes below zero.
        for (int i = 0; i < 3; i++) popup.findViewById(R.id.minusButton).performClick();
        assertEquals("0.0", field(popup, R.id.numericValue));
        // A cleared field keeps the last value for the buttons.
        ((TextView) popup.findViewById(R.id.numericValue)).setText("");
        popup.findViewById(R.id.addButton).performClick();
        assertEquals("1.0", field(popup, R.id.numericValue));
        ((TextView) popup.findViewById(R.id.numericValue)).setText("5");
        // Typing 5 updates the message at once: 15 + 5 reaches the target of 20.0.
        assertEquals("Completed: 20.0\nTarget: 20.0\nToday:", field(popup, R.id.messageText));

        popup.findViewById(R.id.doneButton).performClick();
        Home.settle();
        // Done stores status 1, plays the tone once and sends the typed value 5.0 as action 2's
        // count.
        assertEquals(1, Home.prefs().getInt("WidgetStrikeThroughStatusKey", -1));
        assertEquals(1, Tone.played);
        assertEquals("updateActionInFlutter {pendingData=2:5.0}", dart.get(0));
        // The popup closes only after a delay, hence the 300 ms idle before the finishing check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void numberPickerStateFollowsTargetAndBackCloses() throws Exception {
        Home.prefs().edit().putBoolean("CompletedPreferencesKey", true).commit();
        int widgetId = place();
        String[] typed = {"25", "5", "0"};
        // Without accumulation, typing 25 stores status 1, 5 stores 3 and 0 stores 0; only the
        // first plays the tone.
        int[] states = {1, 3, 0};
        for (int i = 0; i < 3; i++) {
            WidgetNumberPickerPopupActivity popup = picker(widgetId);
            // Without the accumulate flag the message shows only the target, with no completed
            // line.
            assertEquals("Target: 20.0\n", field(popup, R.id.messageText));
            ((TextView) popup.findViewById(R.id.numericValue)).setText(typed[i]);
            popup.findViewById(R.id.doneButton).performClick();
            Home.settle();
            assertEquals(states[i], Home.prefs().getInt("WidgetStrikeThroughStatusKey", -1));
        }
        assertEquals(1, Tone.played);

        WidgetNumberPickerPopupActivity popup = picker(widgetId);
        // Back closes the picker without sending anything.
        popup.onBackPressed();
        assertTrue(popup.isFinishing());
    }
}
