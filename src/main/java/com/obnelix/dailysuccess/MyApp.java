/*
 * A static facade over the legacy preferences file and app-wide helpers. The constructor must run
 * before any static member is used, because it sets the context, the preferences and the shared
 * editor that every getter and setter reads. Every write goes through that one editor and is
 * applied asynchronously. Date helpers either pass to TodayState or shift the clock back by the
 * reset hour. Widget, sound, toast and connectivity calls pass straight to AppHelper.
 */
package com.obnelix.dailysuccess;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.EnumMap;
import java.util.Map;

import app.action.TodayState;
import app.flutter.AppHelper;

/**
 * The older classes' helper. It keeps the application context and the legacy preferences file
 * "SharedPreferences"; where AppHelper or TodayState already does a job, MyApp hands it on.
 */
public class MyApp {
    /**
     * Set only by the constructor, so it is null until a MyApp has been created.
     */
    public static Context appContext;
    public static SharedPreferences preferences;
    /**
     * One editor shared by every writer. Each put is followed by apply, so a value can be read
     * back at once and reaches the disk later.
     */
    public static SharedPreferences.Editor preferencesEditor;
    /**
     * A handoff between screens. The same Calendar object is stored and returned, so a caller that
     * changes it changes the shared one.
     */
    private static Calendar selectedDate;

    public MyApp(Context context) {
        // The application context is kept instead of the caller's, so a static field does not keep
        // an activity alive.
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
    }

    public static void log(String tag, String message) {
        AppHelper.log(tag, message);
    }

    // ---- Legacy preferences ----

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * An alias of getBoolean; getBooleanPreference below is another.
     */
    public static boolean getBooleanPref(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public static boolean getBooleanPreference(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public static long getLongPref(String key) {
        // A missing key reads as 0.
        return preferences.getLong(key, 0);
    }

    /**
     * An instance method, although it only uses the static editor; the instance itself holds no
     * state.
     */
    public void putBoolean(String key, boolean value) {
        preferencesEditor.putBoolean(key, value).apply();
    }

    public void setFlag(String key, boolean value) {
        putBoolean(key, value);
    }

    public void saveInt(String key, int value) {
        preferencesEditor.putInt(key, value).apply();
    }

    public void clearPreference(String key) {
        preferencesEditor.remove(key).apply();
    }

    /** Marks the data changed (true) or synced, for the next sync; what names the data (1, the database). */
    public static void markChanged(int what, boolean changed) {
        // Only the contentChanged flag is written, so passing false after a sync clears it.
        preferencesEditor.putBoolean("contentChanged", changed).apply();
    }

    /** Records the action a widget check changed (state 1), for undo. */
    public void setItemState(int state, int id) {
        // Each call overwrites the key, so only the latest checked id is kept.
        saveInt("LastCheckKey", id);
    }

    /** The action the last widget check changed, -1 when none. */
    public int getLastCheckedId(int first, int second) {
        // A fresh install also reads -1, because no widget check has been stored yet.
        return preferences.getInt("LastCheckKey", -1);
    }

    public Settings getSettings() {
        // A new Settings is built on every call. The background, widget, click, colorId and button
        // fields hold resource ids; the priority, completed and text fields hold resolved colour
        // ints.
        Settings settings = new Settings();
        settings.backgroundColor = settings.widgetColor = R.color.WHITE;
        settings.highPriorityColor = appContext.getColor(R.color.RED);
        settings.midPriorityColor = appContext.getColor(R.color.ORANGE);
        settings.lowPriorityColor = appContext.getColor(R.color.BLUE);
        settings.completedTextColor = appContext.getColor(R.color.GRAY);
        settings.textColor = appContext.getColor(R.color.BLACK);
        settings.clickColor = R.color.CLICK;
        settings.colorId = settings.buttonBackground = R.color.WHITE;
        return settings;
    }

    // ---- The app day ----

    /** The hour the day rolls at, the one TodayState uses. */
    public static int getResetHour(Context context) {
        // With the default of 0, the app day is the same as the calendar day.
        return AppHelper.getInt(context, "DayRollPreferenceKey", 0);
    }

    /** The clock shifted back by the reset hour: its date is the app's today. */
    public static Calendar getCalendar(Context context) {
        Calendar calendar = Calendar.getInstance();
        // With a reset hour of 4, 02:30 on Tuesday becomes 22:30 on Monday, so Monday is still
        // today until 04:00.
        calendar.add(Calendar.HOUR_OF_DAY, -getResetHour(context));
        return calendar;
    }

    public static Calendar getToday(Context context) {
        // Clones TodayState's shared Calendar, so callers can change their copy freely;
        // getDayStart does the same.
        return (Calendar) TodayState.getInstance(context, true).today.clone();
    }

    public static Calendar getDayStart() {
        return (Calendar) TodayState.getInstance(appContext, true).rollStart.clone();
    }

    public static void setSelectedDate(Calendar date) {
        selectedDate = date;
    }

    public static Calendar getSelectedDate() {
        return selectedDate;
    }

    /** The share of today's actions completed, in percent (0 with none). */
    public static double getCompletionPercent(Context context) {
        // Plans for the weekday of the shifted clock. Completed and pending together make all of
        // today's actions, so 3 completed and 1 pending give 75.0.
        ResetPlan plan = DatabaseHelper.getInstance(context).getResetPlan(getCalendar(context).get(Calendar.DAY_OF_WEEK));
        int all = plan.completed.size() + plan.pending.size();
        // The check for zero actions avoids dividing by zero.
        return all == 0 ? 0 : 100.0 * plan.completed.size() / all;
    }

    // ---- Widgets, sound, messages ----

    public static int[] concatArrays(int[] first, int[] second) {
        // The result holds first's elements followed by second's. Either array may be empty, but a
        // null one throws.
        int[] both = new int[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    public static int[] mergeIds(int[] first, int[] second) {
        return concatArrays(first, second);
    }

    /** The placed widgets of the older providers; WidgetProvider_res's are the current updater's. */
    public static int[] getWidgetIds() {
        // Collects the ids of each of the four older providers in turn, and gives an empty array
        // when none are placed.
        AppWidgetManager manager = AppWidgetManager.getInstance(appContext);
        int[] ids = new int[0];
        for (Class<?> provider : new Class<?>[] {WidgetProvider_2x2.class, WidgetProvider_2x3.class, WidgetProvider_2x4.class, WidgetProvider_3x4.class})
            ids = concatArrays(ids, manager.getAppWidgetIds(new ComponentName(appContext, provider)));
        return ids;
    }

    public static void playCompletionSound() {
        AppHelper.playCompletionSound(appContext);
    }

    public static void showMessage(String message) {
        AppHelper.showToast(appContext, message);
    }

    /** The program's one Plus check (MainActivity's). */
    public static boolean hasPlus() {
        return MainActivity.isPlusKeyInstalled(appContext);
    }

    // ---- The older screens ----

    private static final Map<TrackerType, Tracker> trackers = new EnumMap<>(TrackerType.class);

    /**
     * A form with no context argument; it relies on appContext having been set.
     */
    public static Calendar getCalendar() {
        return getCalendar(appContext);
    }

    /**
     * Another name for getCompletionPercent. isOnline and showToast below are likewise other names
     * for isConnected and showMessage.
     */
    public static double getScorePercent(Context context) {
        return getCompletionPercent(context);
    }

    public static boolean isConnected() {
        return AppHelper.isConnected(appContext);
    }

    public static boolean isOnline() {
        return isConnected();
    }

    public static void showToast(String message) {
        showMessage(message);
    }

    /** A background from a drawable or colour resource; the flag is false at every call. */
    public Drawable getDrawable(int resId, boolean flag) {
        // The instance twin of DrawableHelper.createBackground, sending the same resource to
        // AppHelper.
        return AppHelper.buildBackground(appContext, resId);
    }

    public static String getStringValue(String key, String defValue) {
        // The given default comes back when the key is missing.
        return preferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        preferencesEditor.putString(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    /** The theme's art: every theme shows the one done image the app has. */
    public static ThemeConfig getThemeConfig(int themeIndex) {
        // Each call builds a new ThemeConfig around a newly loaded drawable.
        return new ThemeConfig(appContext.getDrawable(R.drawable.ic_done));
    }

    /** The tracker of this type, one for the app's run: its hits are kept, never sent. */
    public Tracker getTracker(TrackerType type) {
        // computeIfAbsent creates a tracker the first time a type is asked for and returns that
        // same one afterwards. With a single TrackerType, the map holds at most one tracker.
        return trackers.computeIfAbsent(type, kept -> new Tracker());
    }
}
