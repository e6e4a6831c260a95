/*
 * Drives the app from outside, as the launcher, the system and the Dart side would, for the
 * Robolectric tests. Setup helpers write Flutter preferences and reset the database singleton;
 * placeWidget binds a widget, and settle then runs the broadcasts, posts and started services this
 * causes. The widget helpers read the RemoteViews the provider last pushed, find actions in them
 * by reflection through field and actions, build rows from the adapter service the views name, and
 * deliver taps through the stored PendingIntents, each followed by settle. callFromDart sends a
 * method call on MainActivity's channel and returns the answer it got.
 */
package com.obnelix.dailysuccess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test harness: the home screen and the system around the app, as Robolectric gives them. Stores
 * data as the Dart UI does, places the widget, binds its factories from the adapter intents the
 * widget set, and delivers taps as fill-in intents merged into the widget's click templates.
 */
public class Home {
    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the goals JSON (a test resource) where the Dart UI stores it. */
    public static void storeGoals(String resource) throws Exception {
        // A missing resource leaves in null, so readAllBytes throws NullPointerException; commit()
        // writes synchronously, so the value is there before the next step reads it.
        try (InputStream in = Home.class.getClassLoader().getResourceAsStream(resource)) {
            prefs().edit().putString("DartBackgroundGoalData",
                    new String(in.readAllBytes(), StandardCharsets.UTF_8)).commit();
        }
    }

    /** A database in this test's data folder: DatabaseHelper's one instance stays from an earlier test. */
    public static android.database.sqlite.SQLiteDatabase database() {
        // The helper keeps its instance in a static field, which would still point at an earlier
        // test's database; clearing it makes getInstance build a new helper on the current
        // application.
        org.robolectric.util.ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        return DatabaseHelper.getInstance(context()).getWritableDatabase();
    }

    public static android.content.SharedPreferences prefs() {
        return context().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    }

    public static int placeWidget() {
        return placeWidget(WidgetProvider_res.class, R.layout.widgetlayout_scrollable);
    }

    /** Binds a widget of the provider as a launcher does (its onUpdate runs) and runs what that starts. */
    public static int placeWidget(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        // createWidget binds the widget and returns its id; settle then runs the update broadcast
        // and whatever services onUpdate started.
        int id = shadowOf(AppWidgetManager.getInstance(context())).createWidget(provider, layout);
        settle();
        return id;
    }

    /** Runs what is queued: main-looper messages (broadcasts, posts) and started services. */
    public static void settle() {
        // Each round drains the main looper, then runs one queued service; a service can queue
        // more messages or start further services, so the loop goes on until no service is left,
        // for at most 50 rounds, after which it returns even if more work is queued.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(context()).getNextStartedService();
            if (started == null) return;
            runService(started);
        }
    }

    @SuppressWarnings("unchecked")
    public static void runService(Intent intent) {
        try {
            // The service class is taken from the intent's component, so only explicit intents
            // work; a null component throws NullPointerException. startCommand(0, 1) passes flags
            // 0 and start id 1 after create().
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static RemoteViews widgetViews(int widgetId) {
        Object shadow = shadowOf(AppWidgetManager.getInstance(context()));
        // Reflection reads the shadow's widgetInfos map keyed by widget id, then that entry's
        // lastRemoteViews, the views most recently pushed; an unknown id yields null and field
        // then throws NullPointerException.
        Object info = ((java.util.Map<?, ?>) field(shadow, "widgetInfos")).get(widgetId);
        return (RemoteViews) field(info, "lastRemoteViews");
    }

    static List<Object> actions(RemoteViews views, String kind, int viewId) {
        List<Object> found = new ArrayList<>();
        // mActions keeps actions in the order they were added, and a match needs both the action's
        // simple class name and its view id, so callers take the last entry of the result as the
        // latest setting.
        for (Object action : (List<?>) field(views, "mActions")) {
            if (action.getClass().getSimpleName().equals(kind) && (int) field(action, "mViewId") == viewId)
                found.add(action);
        }
        return found;
    }

    /** The rows the factory bound to the widget's list view makes, as Android asks for them. */
    public static List<RemoteViews> rows(int widgetId, int listViewId) {
        List<Object> adapters = actions(widgetViews(widgetId), "SetRemoteViewsAdapterIntent", listViewId);
        // The last adapter intent set on the list wins, as on a device; with none, get(-1) throws
        // IndexOutOfBoundsException.
        Intent intent = (Intent) field(adapters.get(adapters.size() - 1), "mIntent");
        return rows(intent);
    }

    @SuppressWarnings("unchecked")
    static List<RemoteViews> rows(Intent intent) {
        try {
            Class<? extends RemoteViewsService> type = (Class<? extends RemoteViewsService>) Class.forName(intent.getComponent().getClassName());
            RemoteViewsService service = Robolectric.buildService(type, intent).create().get();
            // The factory is driven in a host's order: onCreate, then onDataSetChanged to load
            // data, then getViewAt for indexes 0 to getCount() - 1.
            RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
            factory.onCreate();
            factory.onDataSetChanged();
            List<RemoteViews> rows = new ArrayList<>();
            for (int i = 0; i < factory.getCount(); i++) rows.add(factory.getViewAt(i));
            return rows;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static View apply(RemoteViews views) {
        // A fresh FrameLayout parent is given so the inflated layout's parameters resolve; nothing
        // is attached to a window.
        return views.apply(context(), new FrameLayout(context()));
    }

    public static String text(RemoteViews views, int viewId) {
        return ((TextView) apply(views).findViewById(viewId)).getText().toString();
    }

    /** The resource name a row passed to the view's method (setBackgroundResource…), or null. */
    public static String resource(RemoteViews views, int viewId, String method) {
        String name = null;
        // Every matching reflection call overwrites name, so the last call on the view wins; with
        // no match the result stays null.
        for (Object action : actions(views, "ReflectionAction", viewId)) {
            if (method.equals(field(action, "mMethodName")))
                name = context().getResources().getResourceEntryName((int) field(action, "mValue"));
        }
        return name;
    }

    /**
     * A tap on a row's view: its fill-in intent (the last click set on it, as Android keeps it)
     * sent through the list's click template.
     */
    public static void tap(int widgetId, int listViewId, RemoteViews row, int viewId) throws Exception {
        List<Object> templates = actions(widgetViews(widgetId), "SetPendingIntentTemplate", listViewId);
        // The list's latest click template is merged with the row's latest fill-in intent by send,
        // as a launcher merges them; settle then runs what the resulting broadcast or service
        // start queues.
        PendingIntent template = (PendingIntent) field(templates.get(templates.size() - 1), "mPendingIntentTemplate");
        List<Object> clicks = actions(row, "SetOnClickResponse", viewId);
        Intent fillIn = (Intent) field(field(clicks.get(clicks.size() - 1), "mResponse"), "mFillIntent");
        template.send(context(), 0, fillIn);
        settle();
    }

    /** The click PendingIntent the widget set on its view (the last one, as Android keeps it). */
    public static PendingIntent click(int widgetId, int viewId) {
        List<Object> clicks = actions(widgetViews(widgetId), "SetOnClickResponse", viewId);
        return (PendingIntent) field(field(clicks.get(clicks.size() - 1), "mResponse"), "mPendingIntent");
    }

    /** A tap on a view of the widget itself (its click PendingIntent). */
    public static void tap(int widgetId, int viewId) throws Exception {
        click(widgetId, viewId).send();
        settle();
    }

    /** A call from the Dart side on MainActivity's channel, with key/value arguments; returns Java's answer. */
    public static Object callFromDart(MainActivity activity, String method, Object... keyValues) {
        Map<String, Object> arguments = null;
        // Arguments are read as pairs, key at even index and value after it; an odd count throws
        // ArrayIndexOutOfBoundsException, and no arguments send null rather than an empty map.
        if (keyValues.length > 0) {
            arguments = new HashMap<>();
            for (int i = 0; i < keyValues.length; i += 2) arguments.put((String) keyValues[i], keyValues[i + 1]);
        }
        // A one-slot array lets the anonymous Result write the answer; it is read straight after
        // the call, so it stays "no answer" unless the handler replied before returning.
        Object[] answer = {"no answer"};
        activity.flutterEngine.getDartExecutor().getBinaryMessenger().callFromDart("flutter.com.obnelix.dailysuccess.",
                new MethodCall(method, arguments), new MethodChannel.Result() {
                    public void success(Object result) { answer[0] = result; }
                    // Errors come back as "error " plus the code, so a test can compare them as
                    // plain values.
                    public void error(String code, String message, Object details) { answer[0] = "error " + code; }
                    public void notImplemented() { answer[0] = "notImplemented"; }
                });
        return answer[0];
    }

    static Object field(Object object, String name) {
        // Private fields may sit on a superclass, so each class up the chain is tried in turn; the
        // first declared match wins and AssertionError is thrown if none has it.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
