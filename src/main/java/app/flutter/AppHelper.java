/*
 * Wraps the app's native side around one preference file that the Dart side also reads and writes,
 * and one lazily created method channel into a background FlutterEngine. Widget actions flow as
 * "id:value" strings: they are appended to a pending list in the preferences, then the whole list
 * is sent to Dart, and the callbacks clear it and refresh the widgets. Widget refreshes are
 * explicit broadcasts to WidgetProvider_res, with the update type also stored in the preferences.
 * Colours go through a 21-entry palette whose two arrays must stay aligned. The many small aliases
 * forward to one implementation each.
 */
package app.flutter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.obnelix.dailysuccess.R;
import com.obnelix.dailysuccess.WidgetProvider_res;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import app.action.TodayState;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * The app's helper: the one preference store shared with the Dart side, widget refreshes, the
 * calls into Dart, notifications, colours and logging.
 */
public class AppHelper {
    private static final String LOG_TAG = "MyApp";

    // The store the Dart side and services/AlarmBroadcastReceiver read, keys without prefix.
    private static final String PREFERENCES_FILE = "FlutterSharedPreferences";
    // The goals/actions JSON written by the Dart side, "" when absent.
    private static final String GOAL_DATA_KEY = "DartBackgroundGoalData";
    // Action changes not yet answered by Dart: "id:value" entries joined by "|".
    private static final String PENDING_KEY = "PendingActionUpdatesKey";
    // Set by the Dart side when sync is on.
    private static final String SYNC_KEY = "SyncKey";
    // Action id of the last widget check, -1 when none.
    private static final String LAST_CHECK_KEY = "LastCheckKey";
    private static final String UPDATE_TYPE_KEY = "UpdateWidgetTypeKey";

    /**
     * Method channel name; it has to match the name the Dart side registers exactly, or no
     * invokeMethod reaches it.
     */
    private static final String CHANNEL = "flutter.com.obnelix.dailysuccess.";
    // Time the score data has to arrive before the widget refresh runs anyway.
    private static final long SCORE_TIMEOUT_MS = 2000;

    // Palette index 0..20 (default 7, white): its colour resource and name.
    private static final int DEFAULT_COLOR_INDEX = 7;
    /**
     * Index i of PALETTE and PALETTE_NAMES must name the same colour. Indexes 10 to 19 are the
     * SEMI forms of 0 to 9, so adding 10 gives an entry's SEMI form, e.g. 1 BLUE and 11 SEMI_BLUE.
     */
    private static final int[] PALETTE = {
            R.color.BLACK, R.color.BLUE, R.color.GRAY, R.color.GREEN, R.color.ORANGE,
            R.color.PURPLE, R.color.RED, R.color.WHITE, R.color.YELLOW, R.color.TEAL,
            R.color.SEMI_BLACK, R.color.SEMI_BLUE, R.color.SEMI_GRAY, R.color.SEMI_GREEN,
            R.color.SEMI_ORANGE, R.color.SEMI_PURPLE, R.color.SEMI_RED, R.color.SEMI_WHITE,
            R.color.SEMI_YELLOW, R.color.SEMI_TEAL, R.color.TRANSPARENT};
    private static final String[] PALETTE_NAMES = {
            "BLACK", "BLUE", "GRAY", "GREEN", "ORANGE", "PURPLE", "RED", "WHITE", "YELLOW", "TEAL",
            "SEMI_BLACK", "SEMI_BLUE", "SEMI_GRAY", "SEMI_GREEN", "SEMI_ORANGE", "SEMI_PURPLE",
            "SEMI_RED", "SEMI_WHITE", "SEMI_YELLOW", "SEMI_TEAL", "TRANSPARENT"};

    /**
     * One channel per process, created on first use by dartChannel(Context) and never replaced.
     */
    private static MethodChannel dartChannel;

    /**
     * The per-widget colours (UseGlobalColorsKey false): the palette entry of
     * DefaultUserWidgetBackgroundColorKey.
     */
    public static class ColorScheme {
        public String colorName;
        /**
         * colorId and backgroundColor both hold the colour resource id, not an ARGB value. Pass it
         * to context.getColor to draw with it.
         */
        public int colorId;
        public int backgroundColor;
    }

    /**
     * No state is kept. Every method is static except commit and isAlarmFileAvailable, which need
     * an instance but do not use one.
     */
    public AppHelper(Context context) {
    }

    /**
     * Writes the preferences still being applied to disk.
     */
    public void commit(Context context) {
        preferences(context).edit().commit();
    }

    /**
     * True when the path names an existing file or a URI that opens.
     */
    public boolean isAlarmFileAvailable(Context context, String path) {
        // Null or empty paths count as missing, not as an error.
        if (path == null || path.isEmpty()) return false;
        Uri uri = Uri.parse(path);
        // A path without a scheme, such as a plain file system path, is checked on disk. One with
        // a scheme, such as content:, is opened through the content resolver.
        if (uri.getScheme() == null) return new File(path).exists();
        // try-with-resources closes the stream. Any failure to open, including a missing
        // permission or unknown URI, ends as false.
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            return stream != null;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- Preferences ----

    private static SharedPreferences preferences(Context context) {
        // Every reader and writer goes through this one file. Values written with apply are
        // visible to later reads in the process at once, even before they reach disk.
        return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        // Reading a key stored as another type throws ClassCastException, here and in the other
        // typed getters.
        return preferences(context).getInt(key, defValue);
    }

    /**
     * Alias of getInt. The other Pref, save, set, has and remove variants below forward the same
     * way and add nothing.
     */
    public static int getIntPref(Context context, String key, int defValue) {
        return getInt(context, key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static void saveInt(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return preferences(context).getBoolean(key, defValue);
    }

    public static boolean getBoolPref(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putBoolPref(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static String getString(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void putStringPref(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void setString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static long getLong(Context context, String key, long defValue) {
        return preferences(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        return preferences(context).getFloat(key, defValue);
    }

    public static void putFloatPref(Context context, String key, float value) {
        preferences(context).edit().putFloat(key, value).apply();
    }

    /**
     * Doubles are stored as the long of Double.doubleToRawLongBits.
     */
    public static double getDouble(Context context, String key, double defValue) {
        // The contains check is needed because getLong's default 0 would decode as 0.0 rather than
        // defValue.
        if (!contains(context, key)) return defValue;
        return Double.longBitsToDouble(getLong(context, key, 0));
    }

    public static double getDoublePref(Context context, String key, double defValue) {
        return getDouble(context, key, defValue);
    }

    public static void putDouble(Context context, String key, double value) {
        // Raw bits keep the exact double, NaN included. Reading the key with getLong gives those
        // bits, not the number.
        putLong(context, key, Double.doubleToRawLongBits(value));
    }

    public static boolean contains(Context context, String key) {
        return preferences(context).contains(key);
    }

    public static boolean hasPref(Context context, String key) {
        return contains(context, key);
    }

    public static void remove(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }

    public static void removePref(Context context, String key) {
        remove(context, key);
    }

    public static void removePreference(Context context, String key) {
        remove(context, key);
    }

    // ---- Data shared with Dart ----

    private static synchronized MethodChannel dartChannel(Context context) {
        // synchronized makes concurrent first callers share one engine instead of each building
        // its own. The application context keeps the engine from holding an activity.
        if (dartChannel == null) {
            FlutterEngine engine = new FlutterEngine(context.getApplicationContext());
            dartChannel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), CHANNEL);
        }
        return dartChannel;
    }

    /**
     * The goals/actions JSON the Dart side stores, "" when there is none.
     */
    public static String loadJson(Context context) {
        // An empty result means no data; callers must check for it before parsing.
        return getString(context, GOAL_DATA_KEY, "");
    }

    /**
     * A change made from the widget ("id:state" or "id:value"): kept as the last check for undo,
     * then sent to Dart.
     */
    public static void saveWidgetValue(Context context, String value) {
        // The value must start with an integer id followed by ':', e.g. "42:1" stores 42. Without
        // a ':' substring throws, and a non-numeric id makes parseInt throw, before anything is
        // sent.
        putInt(context, LAST_CHECK_KEY, Integer.parseInt(value.substring(0, value.indexOf(':'))));
        saveActionStatus(context, value, true);
    }

    public static void saveStringPreference(Context context, String value, boolean sendAlert) {
        saveActionStatus(context, value, sendAlert);
    }

    /**
     * Adds the "id:value" change to the pending list and sends the whole list to Dart
     * (updateActionInFlutter); ActionUpdateCallback clears it once answered.
     */
    public static void saveActionStatus(Context context, String value, boolean sendAlert) {
        // Appends rather than replaces, e.g. pending "12:1" plus "15:2" gives "12:1|15:2". An
        // unanswered change is therefore sent again with every later one until the list is
        // cleared.
        String pending = getString(context, PENDING_KEY, "");
        pending = pending.isEmpty() ? value : pending + "|" + value;
        // Stored before the call, so the change is kept even if Dart never answers.
        putString(context, PENDING_KEY, pending);
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("pendingData", pending);
        dartChannel(context).invokeMethod("updateActionInFlutter", arguments,
                new ActionUpdateCallback(context, sendAlert));
    }

    /**
     * The second argument is not read: the whole pending list is cleared.
     */
    public static void clearPending(Context context, String answered) {
        // Clears everything, including entries appended after the list that Dart answered was
        // sent.
        remove(context, PENDING_KEY);
    }

    /**
     * Stores the state as the pending strike-through, which a type 5 refresh shows in place.
     */
    public static void setActionState(Context context, int state, int actionId) {
        // Both keys are written; a reader needs both to show the strike-through.
        putInt(context, "WidgetStrikeThroughIdKey", actionId);
        putInt(context, "WidgetStrikeThroughStatusKey", state);
    }

    /**
     * Sets the alert state ("id:active") of that id's DartBackgroundAlertData entry and tells
     * Dart (updateAlertStateInFlutter).
     */
    public static void saveAlertState(Context context, String value) {
        // The value must contain ':'; otherwise change[1] throws. Example: "7:1" on stored
        // "7:a:0:b|9:c:1:d" gives "7:a:1:b|9:c:1:d". Entries that do not have exactly four fields
        // are kept as they are.
        String[] change = value.split(":");
        StringBuilder alertData = new StringBuilder();
        // With nothing stored, split gives one empty entry, so an empty string is written back.
        for (String entry : getString(context, "DartBackgroundAlertData", "").split("\\|")) {
            String[] fields = entry.split(":");
            if (fields.length == 4 && fields[0].equals(change[0])) {
                entry = fields[0] + ":" + fields[1] + ":" + change[1] + ":" + fields[3];
            }
            if (alertData.length() > 0) alertData.append('|');
            alertData.append(entry);
        }
        putString(context, "DartBackgroundAlertData", alertData.toString());
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("alertState", value);
        // The call is made even when no stored entry matched the id.
        dartChannel(context).invokeMethod("updateAlertStateInFlutter", arguments, new NoopCallback());
    }

    public static boolean isSyncEnabled(Context context) {
        return getBoolean(context, SYNC_KEY, false);
    }

    public static boolean needsSync(Context context) {
        return isSyncEnabled(context);
    }

    /**
     * Asks Dart to upload (uploadDataInFlutter); UploadCallback ends the sync state.
     */
    public static void scheduleSync(Context context) {
        // Sends no arguments; Dart uploads what it holds.
        dartChannel(context).invokeMethod("uploadDataInFlutter", null, new UploadCallback(context));
    }

    public static boolean shouldRefresh(Context context) {
        // Both conditions must hold: sync on and a connected network.
        return isSyncEnabled(context) && isConnected(context);
    }

    /**
     * Asks Dart to download (refreshDataInFlutter); DownloadCallback refreshes the widgets.
     */
    public static void refreshData(Context context) {
        dartChannel(context).invokeMethod("refreshDataInFlutter", null, new DownloadCallback(context));
    }

    /**
     * Refreshes the widgets with this type after a time-out, unless the score data Dart is asked
     * for (getScoreDataFromFlutter) arrives first.
     */
    public static void scheduleRefresh(Context context, int type) {
        // The handler runs on the main looper, so the timed refresh runs on the main thread
        // whatever thread calls this. The refresh is posted before Dart is asked, so it is already
        // pending when ScoreDataCallback gets the handler.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> refreshWidget(context, type), SCORE_TIMEOUT_MS);
        dartChannel(context).invokeMethod("getScoreDataFromFlutter", null,
                new ScoreDataCallback(handler, context));
    }

    /**
     * Starts the new day: ResetTimeStamp becomes today's (rolled) date and Dart is asked to reset
     * the list (resetListInFlutter).
     */
    public static void resetList(Context context) {
        // The same value is stored and sent, so both sides use one reset time.
        long today = TodayState.getInstance(context, true).today.getTimeInMillis();
        putLong(context, "ResetTimeStamp", today);
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("resetTimeStamp", today);
        dartChannel(context).invokeMethod("resetListInFlutter", arguments, new ResetCallback(context));
    }

    /**
     * Removes all of the app's notifications.
     */
    public static void resetNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing manager is skipped, not treated as an error.
        if (manager != null) manager.cancelAll();
    }

    /**
     * The action id of the last widget check, -1 when none. The two numbers are not read.
     */
    public static int getLastClickId(Context context, int first, int second) {
        return getInt(context, LAST_CHECK_KEY, -1);
    }

    public static int getLastCheckPosition(Context context, int first, int second) {
        return getLastClickId(context, first, second);
    }

    /**
     * No counts are kept apart from the score data (read by HeaderService.loadStats).
     */
    public static int[] getSavedCounts(Context context) {
        // Callers must handle a zero-length array.
        return new int[0];
    }

    // ---- Widget refresh ----

    /**
     * Stores the update type and sends it to WidgetProvider_res, with the bundle when given.
     */
    public static void sendMessage(Context context, int type, Bundle bundle) {
        // Storing the type lets a reader see the last update type even without this intent. The
        // preference key doubles as the extra's name.
        putInt(context, UPDATE_TYPE_KEY, type);
        Intent intent = new Intent(context, WidgetProvider_res.class);
        intent.putExtra(UPDATE_TYPE_KEY, type);
        if (bundle != null) intent.putExtra("Bundle_Intent_Key", bundle);
        // The intent names WidgetProvider_res, so only that receiver gets it.
        context.sendBroadcast(intent);
    }

    public static void refreshWidget(Context context, int type) {
        sendMessage(context, type, null);
    }

    public static void updateWidgets(Context context, int type) {
        refreshWidget(context, type);
    }

    public static void setStatus(Context context, int type) {
        refreshWidget(context, type);
    }

    /**
     * The action id is not needed by the widget.
     */
    public static void sendWidgetUpdate(Context context, int type, int actionId) {
        // The action id is dropped; only the type goes out.
        refreshWidget(context, type);
    }

    /**
     * The list (type 4): not a type HeaderService answers by asking Dart for data (0, 1, 2), so a
     * download's answer does not ask for the next one.
     */
    public static void refreshWidgets(Context context) {
        refreshWidget(context, 4);
    }

    public static int[] getWidgetIds(Context context) {
        // Returns an empty array when no widget of this provider is placed.
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider_res.class));
    }

    public static String updateTypeName(int type) {
        // For log text; any other type gives e.g. "unknown 12".
        switch (type) {
            case 0: return "full update";
            case 1: return "data downloaded";
            case 2: return "header";
            case 3: return "score";
            case 4: return "list";
            case 5: return "strike-through";
            case 6: return "action saved";
            case 7: return "expand goal";
            case 8: return "sync started";
            case 9: return "sync ended";
            case 10: return "restart";
            case 11: return "score list";
            default: return "unknown " + type;
        }
    }

    public static String describeUpdateType(int type) {
        return updateTypeName(type);
    }

    /**
     * The width of one home-screen cell, 70dp in pixels.
     */
    public static int getCellWidth(Context context) {
        // Example: density 2.0 gives 140 pixels. The cast drops any fraction, e.g. 1.5 × 70 = 105.
        return (int) (70 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * No sizes are kept.
     */
    public static int[] getWidgetSizes(Context context) {
        // Callers must handle a zero-length array.
        return new int[0];
    }

    /**
     * The palette's colours (variant 1), by index.
     */
    public static int[] loadColorPalette(Context context) {
        // 21 entries; entry i is the plain colour of palette index i.
        int[] colors = new int[PALETTE.length];
        for (int i = 0; i < PALETTE.length; i++) colors[i] = resolveColor(context, i, 1);
        return colors;
    }

    // ---- Colours ----

    public static ColorScheme getColorScheme(Context context) {
        int index = getInt(context, "DefaultUserWidgetBackgroundColorKey", DEFAULT_COLOR_INDEX);
        // Out-of-range stored values fall back to white rather than throwing on the array index.
        if (index < 0 || index >= PALETTE.length) index = DEFAULT_COLOR_INDEX;
        ColorScheme scheme = new ColorScheme();
        scheme.colorName = PALETTE_NAMES[index];
        scheme.colorId = PALETTE[index];
        scheme.backgroundColor = PALETTE[index];
        return scheme;
    }

    public static ColorScheme loadWidgetStyle(Context context) {
        return getColorScheme(context);
    }

    /**
     * ARGB of a palette index (unknown indexes: white). Variants 1 (plain), 2 (text) and 4
     * (background) are the colour itself; 5 (dimmed text) is it at half its alpha.
     */
    public static int resolveColor(Context context, int paletteIndex, int variant) {
        // Variants other than 5 are not checked and all return the plain colour.
        if (paletteIndex < 0 || paletteIndex >= PALETTE.length) paletteIndex = DEFAULT_COLOR_INDEX;
        int color = context.getColor(PALETTE[paletteIndex]);
        // Example: alpha 255 becomes 127 and the RGB bits stay. Shift binds before OR, so the new
        // alpha lands in the top byte.
        if (variant == 5) color = (Color.alpha(color) / 2) << 24 | (color & 0x00FFFFFF);
        return color;
    }

    public static int getColorVariant(Context context, int paletteIndex, int variant) {
        return resolveColor(context, paletteIndex, variant);
    }

    /**
     * Darker: each of red, green and blue divided by the factor; alpha kept.
     */
    public static int shadeColor(int color, float factor) {
        // Example: factor 2 turns red 200 into 100. The int casts truncate toward zero.
        return Color.argb(Color.alpha(color), (int) (Color.red(color) / factor),
                (int) (Color.green(color) / factor), (int) (Color.blue(color) / factor));
    }

    /**
     * Lighter: each of red, green and blue moved that fraction of the way to 255; alpha kept.
     */
    public static int lighten(int color, double fraction) {
        // Example: red 100 at fraction 0.5 gives 100 + 155 × 0.5 = 177.5, truncated to 177.
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) + (255 - Color.red(color)) * fraction),
                (int) (Color.green(color) + (255 - Color.green(color)) * fraction),
                (int) (Color.blue(color) + (255 - Color.blue(color)) * fraction));
    }

    /**
     * The saturation multiplied by the factor (at most 1); alpha kept.
     */
    public static int saturate(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Example: saturation 0.6 with factor 2 gives 1.2, capped at 1.0. Hue and value stay.
        hsv[1] = Math.min(1f, hsv[1] * factor);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static Drawable buildBackground(Context context, int drawableRes) {
        // An unknown resource id makes getDrawable throw Resources.NotFoundException.
        return context.getDrawable(drawableRes);
    }

    // ---- Notifications, services, UI ----

    /**
     * Creates (registers) the channel and returns it: AlertChannel_1 high, AlertChannel_2 and
     * BackgroundChannel low, any other id default importance.
     */
    public static NotificationChannel buildChannel(Context context, String id) {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // The id is used as the channel name too. Once a channel exists, Android keeps its first
        // importance, so changing this mapping does not affect channels already created.
        if ("AlertChannel_1".equals(id)) {
            importance = NotificationManager.IMPORTANCE_HIGH;
        } else if ("AlertChannel_2".equals(id) || "BackgroundChannel".equals(id)) {
            importance = NotificationManager.IMPORTANCE_LOW;
        }
        NotificationChannel channel = new NotificationChannel(id, id, importance);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.createNotificationChannel(channel);
        return channel;
    }

    public static NotificationChannel createChannel(Context context, String id) {
        return buildChannel(context, id);
    }

    public static void createNotificationChannel(Context context, String id) {
        buildChannel(context, id);
    }

    /**
     * The notification of the foreground services.
     */
    public static Notification buildForegroundNotification(Context context, String channel) {
        // Only the small icon is set; no title or text.
        return new Notification.Builder(context, channel)
                .setSmallIcon(R.drawable.checkbox_on_background7)
                .build();
    }

    public static Notification buildNotification(Context context, String channel) {
        return buildForegroundNotification(context, channel);
    }

    /**
     * Starts a service that calls startForeground.
     */
    public static void startService(Context context, Intent intent) {
        // The started service must call startForeground soon after starting, or Android stops the
        // app. The platform offers this call from API 26.
        context.startForegroundService(intent);
    }

    public static void startServiceSafely(Context context, Intent intent) {
        startService(context, intent);
    }

    public static void startBackgroundService(Context context, Intent intent) {
        startService(context, intent);
    }

    public static void startActivityFromIntent(Context context, Intent intent) {
        // A context that is not an activity can start an activity only with NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Plays the completion tone (CompletionSoundPreferenceKey, else the bell).
     */
    public static void playCompletionSound(Context context) {
        // Without a stored tone, the default is the app's raw bell resource.
        String tone = getString(context, "CompletionSoundPreferenceKey",
                "android.resource://com.obnelix.dailysuccess/" + R.raw.bell);
        Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(tone));
        // getRingtone gives null for a URI it cannot use; then nothing plays.
        if (ringtone != null) ringtone.play();
    }

    public static void showToast(Context context, String message) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    /**
     * True when the percent has reached the high mark (StatsHighPrefKey).
     */
    public static boolean isPercentReached(Context context, int percent) {
        // Inclusive: with the default 80, percent 80 is reached and 79 is not.
        return percent >= getInt(context, "StatsHighPrefKey", 80);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network also counts as not connected.
        return network != null && network.isConnected();
    }

    // ---- Logging ----

    public static void log(String tag, String message) {
        // Debug level, under the given tag.
        Log.d(tag, message);
    }

    public static void logDebug(String tag, String message) {
        log(tag, message);
    }

    public static void LogV(String tag, String message) {
        log(tag, message);
    }

    public static void logMessage(String tag, String message) {
        log(tag, message);
    }

    public static void logInfo(Context context, String message) {
        // The context is not read; the fixed app tag is used.
        log(LOG_TAG, message);
    }

    public static void logEvent(Context context, String message) {
        logInfo(context, message);
    }

    public static void logMessage(Context context, String message) {
        logInfo(context, message);
    }
}
