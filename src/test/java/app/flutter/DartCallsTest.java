/*
 * Drives the app's widget, notification, receivers and activity as a user or the system would. A
 * handler registered on the Dart channel records each call as method and arguments and answers
 * from a per-test map. Each test checks three results together: the recorded calls, the
 * preferences the answers were stored in, and the UpdateWidgetTypeKey values of broadcasts
 * addressed to WidgetProvider_res. Broadcasts are cleared after placing the widget and after each
 * read, so every widgetTypes() result holds only what the step in between sent. Home.settle() and
 * idleFor on the main looper let posted work and two-second time-outs run.
 */
package app.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import com.obnelix.dailysuccess.Home;
import com.obnelix.dailysuccess.MainActivity;
import com.obnelix.dailysuccess.R;
import com.obnelix.dailysuccess.WidgetProvider_res;
import com.obnelix.dailysuccess.services.AlarmBroadcastReceiver;
import com.obnelix.dailysuccess.services.HeaderReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.action.TodayState;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * The program's calls into the Dart side, driven from where the program makes them, with a handler
 * standing for Dart: what Dart was sent, what was stored and which updates the widget received.
 */
@RunWith(RobolectricTestRunner.class)
public class DartCallsTest {
    /**
     * Prefix of the channel the program calls Dart on; the handler is registered and removed under
     * this same name.
     */
    private static final String CHANNEL = "flutter.com.obnelix.dailysuccess.";
    // Each Dart method's answer: an Exception is answered as an error, no entry as success(null).
    private final Map<String, Object> answers = new HashMap<>();
    /**
     * Every Dart call in order, as the method name, a space and the arguments' string form, which
     * is null when nothing was sent.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Set by place(); every tap and row lookup goes to this widget.
     */
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        // The answer is given inside the handler itself, before the handler returns.
        BinaryMessenger.setDartHandler(CHANNEL, (call, result) -> {
            calls.add(call.method + " " + call.arguments);
            Object answer = answers.get(call.method);
            if (answer instanceof Exception) result.error("E", ((Exception) answer).getMessage(), null);
            else result.success(answer);
        });
        // Each test starts from the goals of goals.json; tests needing other preferences write
        // them before placing the widget.
        Home.storeGoals("goals.json");
    }

    @After
    public void tearDown() {
        // Removing the handler keeps one test's answers and recorded calls from reaching another.
        BinaryMessenger.setDartHandler(CHANNEL, null);
    }

    private void place() {
        // Broadcasts from placing the widget are dropped, so widgetTypes() counts only what the
        // test's own steps send.
        widgetId = Home.placeWidget();
        shadowOf(Home.context()).clearBroadcastIntents();
    }

    /** The update types broadcast to the widget since the last clear. */
    private static List<Integer> widgetTypes() {
        List<Integer> types = new ArrayList<>();
        // Only broadcasts aimed at WidgetProvider_res count, and one without the extra is listed
        // as -1.
        for (Intent intent : shadowOf(Home.context()).getBroadcastIntents()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(WidgetProvider_res.class.getName()))
                types.add(intent.getIntExtra("UpdateWidgetTypeKey", -1));
        }
        // Clearing here makes consecutive calls return separate batches.
        shadowOf(Home.context()).clearBroadcastIntents();
        return types;
    }

    private RemoteViews header() {
        // The header list's single row. Rendering it can itself make Dart calls, which
        // syncIconAndRefreshTapAskDartToDownload counts.
        return Home.rows(widgetId, R.id.headerListView).get(0);
    }

    private void tapCheckbox(int row) throws Exception {
        // Taps the status group of the given list row, the view that toggles that action's check.
        Home.tap(widgetId, R.id.listViewer, Home.rows(widgetId, R.id.listViewer).get(row), R.id.statusGroup);
    }

    /** The alarm of action 1 goes off: its notification is posted. */
    private Notification alarm() {
        // Row_ID_Intent_Key 1 picks action 1. The notification is looked up under id 1 after
        // pending work has run, and is null if none was posted.
        Home.context().sendBroadcast(new Intent(Home.context(), AlarmBroadcastReceiver.class).putExtra("Row_ID_Intent_Key", 1));
        Home.settle();
        return shadowOf((NotificationManager) Home.context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void widgetCheckSendsTheChangeAndStoresTheScore() throws Exception {
        Home.prefs().edit().putBoolean("SyncKey", true).commit();
        // The score string is stored as answered; its first field, 3, is what the header's
        // remaining count then shows.
        answers.put("updateActionInFlutter", "3:25:1:1:1:0");
        answers.put("uploadDataInFlutter", true);
        place();
        tapCheckbox(0);
        // The change goes out as pendingData 1:1 for action 1, and with sync on an upload follows
        // the update.
        assertEquals(List.of("updateActionInFlutter {pendingData=1:1}", "uploadDataInFlutter null"), calls);
        assertEquals("3:25:1:1:1:0", Home.prefs().getString("DartBackgroundScoreData", ""));
        assertFalse(Home.prefs().contains("PendingActionUpdatesKey"));
        // The click's 5 and 1, the answer's 11, 3, 6 (an alert was asked), the upload's 9.
        assertEquals(List.of(5, 1, 11, 3, 6, 9), widgetTypes());
        // The last broadcast type, 9, is also the value left in the preferences.
        assertEquals(9, Home.prefs().getInt("UpdateWidgetTypeKey", -1));
        assertEquals("3", Home.text(header(), R.id.countRemaining));

        // A failed upload ends the sync state all the same.
        answers.put("uploadDataInFlutter", new Exception("offline"));
        // Row 2 makes a fresh change, and the type list matches the successful run's.
        tapCheckbox(2);
        assertEquals(List.of(5, 1, 11, 3, 6, 9), widgetTypes());
    }

    @Test
    public void errorKeepsThePendingChangeAndTheUndoSendsBoth() throws Exception {
        Home.prefs().edit().putBoolean("SyncKey", true).commit();
        // An error answer is shown as a toast with its message, the change stays under
        // PendingActionUpdatesKey, and types 11, 6 and 9 never come.
        answers.put("updateActionInFlutter", new Exception("Dart is busy"));
        place();
        tapCheckbox(0);
        assertEquals("Dart is busy", ShadowToast.getTextOfLatestToast());
        assertEquals("1:1", Home.prefs().getString("PendingActionUpdatesKey", ""));
        assertEquals(List.of(5, 1, 3), widgetTypes());

        // The undo reads the goals as Dart left them (action 1 open): it sends 1:1 again, after
        // the change still pending. An empty answer only clears the list: no score, no update, no
        // upload.
        answers.put("updateActionInFlutter", "");
        calls.clear();
        // Pending entries are joined with a bar, the stored change first and the undo's after it.
        Home.tap(widgetId, R.id.headerListView, header(), R.id.undoButton);
        assertEquals(List.of("updateActionInFlutter {pendingData=1:1|1:1}"), calls);
        assertFalse(Home.prefs().contains("PendingActionUpdatesKey"));
        assertFalse(Home.prefs().contains("DartBackgroundScoreData"));
        assertEquals(List.of(), widgetTypes());
    }

    @Test
    public void notificationCompleteAsksForTheScoreWithATimeOut() throws Exception {
        // The notification's third action completes action 1: the program first asks Dart for the
        // score, then sends the update.
        answers.put("getScoreDataFromFlutter", "2:50:0:1:1:0");
        answers.put("updateActionInFlutter", "");
        place();
        Notification notification = alarm();
        calls.clear();
        notification.actions[2].actionIntent.send();
        Home.settle();
        assertEquals(List.of("getScoreDataFromFlutter null", "updateActionInFlutter {pendingData=1:1}"), calls);
        // Two seconds of main-looper time run past the time-out's delay; nothing more arrives
        // after the answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The answer refreshes the widget and cancels the time-out's type 5.
        assertEquals(List.of(4, 3, 11), widgetTypes());

        // An error shows the message; the time-out then refreshes the widget.
        answers.put("getScoreDataFromFlutter", new Exception("no score"));
        // A fresh alarm posts the notification again. On error only type 3 comes at once, and type
        // 5 waits for the time-out.
        alarm().actions[2].actionIntent.send();
        Home.settle();
        assertEquals("no score", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(3), widgetTypes());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(List.of(5), widgetTypes());
    }

    @Test
    public void syncIconAndRefreshTapAskDartToDownload() throws Exception {
        Home.prefs().edit().putBoolean("SyncKey", true).commit();
        // With sync on, the sync icon asks Dart to download, and types 1 and 4 follow the true
        // answer.
        answers.put("refreshDataInFlutter", true);
        place();
        RemoteViews header = header();
        Home.tap(widgetId, R.id.headerListView, header, R.id.syncIcon);
        assertEquals(List.of("refreshDataInFlutter null"), calls);
        assertEquals(List.of(1, 4), widgetTypes());
        // The header the update refreshes does not ask for the data again.
        header();
        // Settling after rendering the header again must not add a second refreshDataInFlutter
        // call.
        Home.settle();
        assertEquals(1, calls.size());

        // The refresh tap updates the widget, whose header then asks for the data; an error
        // answer only ends the download state.
        answers.put("refreshDataInFlutter", new Exception("offline"));
        // The percent tap refreshes the widget, and the header rendered next asks for the data
        // once; the broadcasts come as types 0 then 1.
        Home.tap(widgetId, R.id.headerListView, header, R.id.percentCompleted);
        header();
        Home.settle();
        assertEquals(2, calls.size());
        assertEquals(List.of(0, 1), widgetTypes());

        // Sync off: the sync icon asks nothing of Dart.
        Home.prefs().edit().putBoolean("SyncKey", false).commit();
        // With SyncKey false the icon tap makes no Dart call, so the count stays at two.
        Home.tap(widgetId, R.id.headerListView, header, R.id.syncIcon);
        assertEquals(2, calls.size());
    }

    @Test
    public void withSyncOffTheHeaderShowsThePercentOnceDartAnswers() throws Exception {
        // The stored score's second field, 16, is what the header shows as 16% once Dart answers.
        Home.prefs().edit().putString("DartBackgroundScoreData", "3:16:1:1:1:0").commit();
        answers.put("refreshDataInFlutter", true);
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        place();
        Home.settle();
        // The pause's update (type 1) shows the busy indicator and asks Dart for the data.
        assertEquals(View.VISIBLE, Home.apply(header()).findViewById(R.id.percentBusy).getVisibility());
        Home.settle();
        assertTrue(calls.contains("refreshDataInFlutter null"));
        View shown = Home.apply(header());
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.percentBusy).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.percentCompleted).getVisibility());
        assertEquals("16%", Home.text(header(), R.id.percentCompleted));
    }

    @Test
    public void resetButtonStartsTheDay() throws Exception {
        // A reset stamp of 1000 ms lies long before today, so the widget shows its reset view.
        Home.prefs().edit().putLong("ResetTimeStamp", 1000L).commit();
        place();
        assertEquals(View.VISIBLE, Home.apply(Home.widgetViews(widgetId)).findViewById(R.id.resetViewLayout).getVisibility());
        // The stamp sent to Dart, and then stored, is today's time as TodayState gives it.
        long today = TodayState.getInstance(Home.context(), true).today.getTimeInMillis();

        // A null answer: the day is stored but the widget is not updated.
        Home.tap(widgetId, R.id.resetButton);
        assertEquals(List.of("resetListInFlutter {resetTimeStamp=" + today + "}"), calls);
        assertEquals(today, Home.prefs().getLong("ResetTimeStamp", 0));
        assertEquals(List.of(), widgetTypes());

        // A true answer sends type 0 and hides the reset view.
        answers.put("resetListInFlutter", true);
        Home.tap(widgetId, R.id.resetButton);
        assertEquals(List.of(0), widgetTypes());
        assertEquals(View.GONE, Home.apply(Home.widgetViews(widgetId)).findViewById(R.id.resetViewLayout).getVisibility());
    }

    @Test
    public void postedAlertIsToldToDartWhateverItAnswers() {
        // Two alert entries separated by a bar. After its alarm only action 1's entry changes, its
        // third field going from 0 to 1.
        Home.prefs().edit().putString("DartBackgroundAlertData", "1:0:0:1000|3:0:0:2000").commit();
        // The answer is an error, yet no toast appears and nothing is sent to the widget.
        answers.put("updateAlertStateInFlutter", new Exception("ignored"));
        place();
        alarm();
        assertEquals(List.of("updateAlertStateInFlutter {alertState=1:1}"), calls);
        assertEquals("1:0:1:1000|3:0:0:2000", Home.prefs().getString("DartBackgroundAlertData", ""));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), widgetTypes());
    }

    @Test
    public void headerReceiverStoresTheSyncState() {
        place();
        // HeaderReceiver stores the intent's SyncDataIntentKey extra, and with no extra it stores
        // DbSyncComplete.
        Home.context().sendBroadcast(new Intent(Home.context(), HeaderReceiver.class).putExtra("SyncDataIntentKey", "DbSyncStarted"));
        Home.settle();
        assertEquals("DbSyncStarted", Home.prefs().getString("SyncDataIntentKey", ""));
        Home.context().sendBroadcast(new Intent(Home.context(), HeaderReceiver.class));
        Home.settle();
        assertEquals("DbSyncComplete", Home.prefs().getString("SyncDataIntentKey", ""));
    }
}
