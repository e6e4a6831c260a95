/*
 * Rebuilds the scrollable home-screen widget each time the service is started, then stops itself.
 * onStartCommand goes foreground, loads the stored settings and the day's GoalList, and reads the
 * requested refresh kind from the intent. It then fills one shared RemoteViews with the
 * background, the header and list collection adapters, click templates, and the reset and update
 * banners. For each stored widget id it either pushes the whole view or only tells the collections
 * that their data changed. The fields carry state between these steps: loadSettings resets
 * viewType to 0, an intent extra may override it, and updateEmptyView can force it back to 0.
 */
package com.obnelix.dailysuccess.app_widgets;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.obnelix.dailysuccess.MainActivity;
import com.obnelix.dailysuccess.R;
import app.flutter.AppHelper;
import app.action.Action;
import app.action.CalendarState;
import app.action.Colors;
import app.action.GoalList;
import app.action.TodayState;
import com.obnelix.dailysuccess.services.SetAlarmsService;
import com.obnelix.dailysuccess.services.SetRefreshTimeService;
import com.obnelix.dailysuccess.services.StartRestartService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UpdateScrollableService extends Service {

    /**
     * Ids come from stored settings in loadSettings, not from the EXTRA_APPWIDGET_IDS of the start
     * intent.
     */
    int [] widgetIds;

    /**
     * One RemoteViews is built per start and shared by every widget id in the loop, so setters
     * from one iteration stay in effect for the next unless they are overwritten.
     */
    RemoteViews views;
    Intent listIntent;

    Intent headerIntent;
    /**
     * Selects how refreshWidget publishes: 0 pushes the full view, and other values only notify
     * collection data changes.
     */
    int viewType;

    Context context;
    int[] backgroundDrawables;
    AppWidgetManager appWidgetManager;
    GoalList dayData;

    boolean showGoals;
    boolean goalsInList;
    boolean showHp;
    boolean useGlobalColors;

    AppHelper settings;
    AppHelper.ColorScheme colors;
    /**
     * Runs after loadSettings, so an intent without IntegerIntentKey keeps the viewType of 0 set
     * there.
     */
    void readIntentExtras(Intent intent) {
        if (intent.getExtras() != null) {
            Bundle extras = intent.getExtras();

            if (intent.hasExtra("IntegerIntentKey")) {
                viewType = extras.getInt("IntegerIntentKey");
            }

            if (intent.hasExtra("Integer2IntentKey")) {
                extras.getInt("Integer2IntentKey");
            }
        }
    }

    /**
     * Needs dayData loaded and views created. Setting viewType to 0 makes refreshWidget call
     * updateAppWidget, because a data-changed notification refreshes only the collections and
     * would not show the new empty-view text or color.
     */
    void updateEmptyView() {
        // The all-done text applies only when actions exist but none are visible. With no actions
        // at all, the generic empty text is shown instead.
        if (dayData.globalActions.actions.size() > 0 && dayData.globalActions.countVisible() == 0) {
            int textColor = useGlobalColors ? AppHelper.getInt(this, "DefaultUserTextColorKey", 0) : AppHelper.getInt(this, "DefaultUserWidgetTextColorKey", 0);
            textColor = AppHelper.resolveColor(this, textColor, 2);


            views.setTextViewText(R.id.emptyView, getString(R.string.allDone));
            views.setTextColor(R.id.emptyView, textColor);
            viewType = 0;
        } else
            views.setTextViewText(R.id.emptyView, getResources().getString(R.string.widgetEmptyText));
    }

    /**
     * Must run before readIntentExtras because it resets viewType to 0. It also creates the
     * settings object that onStartCommand commits at the end.
     */
    void loadSettings() {
        settings = new AppHelper(this);
        colors = AppHelper.getColorScheme(this);
        showHp = AppHelper.getBoolean(this, "HPKey", false);
        widgetIds = AppHelper.getWidgetIds(this);

        showGoals = AppHelper.getBoolean(this, "GoalsInWidgetKey", false);
        goalsInList = AppHelper.getBoolean(this, "goalsInListFlagKey", false);
        AppHelper.getBoolean(this, "UseWidgetBackgroundKey", false);

        useGlobalColors = AppHelper.getBoolean(this, "UseGlobalColorsKey", true);

        viewType = 0;
        getResources();
    }

    /**
     * On Android O and later, a service started with startForegroundService must call
     * startForeground soon afterwards. The channel has to exist before its notification is posted.
     * Below O, nothing is done.
     */
    void startForegroundChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(AppHelper.buildChannel(this, "BackgroundChannel"));
            }
            startForeground(1, AppHelper.buildNotification(this, "BackgroundChannel"));
        }
    }

    /**
     * With global colors, the stored index is looked up directly; for example, 13 gives the
     * semi-green shapes. In per-widget mode the same 13 gives the transparent shapes, and 3 uses
     * colors.backgroundColor. Only the body shape, element 0, is applied here.
     */
    void applyBackground(int colorIndex) {
        if (useGlobalColors)
            backgroundDrawables = getWidgetDrawables(colorIndex);
        else {
            // In per-widget color mode, a global index of 10 or more selects TRANSPARENT;
            // lower indexes use the widget background color setting.
            if (colorIndex >= 10)
                backgroundDrawables = getWidgetDrawables(R.color.TRANSPARENT);
            else
                backgroundDrawables = getWidgetDrawables(colors.backgroundColor);
        }
        views.setInt(R.id.widgetImageBackground, "setBackgroundResource", backgroundDrawables[0]);
    }

    /**
     * The action carries a timestamp, and the data is set from the intent's own URI, which
     * includes the widget id and viewType. This makes each adapter intent unequal under
     * Intent.filterEquals, so the launcher binds a fresh RemoteViewsService factory instead of
     * reusing a cached one.
     */
    void setupHeaderAdapter(int id) {
        headerIntent = new Intent(this, HeaderService.class);
        headerIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        headerIntent.putExtra("IntegerIntentKey", viewType);
        headerIntent.setAction("actionString" + System.currentTimeMillis());
        headerIntent.setData(Uri.parse(headerIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.headerListView, headerIntent);

        Intent handleClickIntent = new Intent(this, HandleClickService.class);
        handleClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        handleClickIntent.setData(Uri.parse(handleClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // The data URI holds the widget id, so each widget gets its own PendingIntent even though
        // every request code is 0. FLAG_MUTABLE lets list items fill in their extras through
        // setOnClickFillInIntent. On O and later, a foreground-service PendingIntent is used so
        // the click can start the service while the app is in the background.
        PendingIntent handleClickPendingI = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            handleClickPendingI = PendingIntent.getForegroundService(this, 0, handleClickIntent, PendingIntent.FLAG_MUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            handleClickPendingI = PendingIntent.getService(this, 0, handleClickIntent, PendingIntent.FLAG_MUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setPendingIntentTemplate(R.id.headerListView, handleClickPendingI);
    }

    /**
     * Returns true when it has started a replacement update and the caller must stop looping.
     * Example: GoalsInWidgetKey is true but HPKey is false. The else branch clears the flag,
     * starts this service again with viewType 0 and returns true. On that next run, showGoals is
     * false, so the list is bound normally.
     */
    boolean setupListAdapter(int id) {
        if (showGoals && showHp && !goalsInList) {
            listIntent = new Intent(this, ListViewGoalsService.class);
        } else {
            listIntent = new Intent(this, ListViewService.class);

            if (AppHelper.getBoolean(this, "GoalsInWidgetKey", false)) {
                AppHelper.putBoolean(this, "GoalsInWidgetKey", false);

                int[] appWidgetIds = AppHelper.getWidgetIds(this);
                Intent updateIntent = new Intent(this, UpdateScrollableService.class);
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                updateIntent.putExtra("IntegerIntentKey", 0);
                AppHelper.startService(this, updateIntent);
                return true;
            } else {
                // The flag is written as false even when it already reads false, so after this
                // branch the key is always stored.
                AppHelper.putBoolean(this, "GoalsInWidgetKey", false);
            }

        }

        // As in setupHeaderAdapter, the timestamped action and the self-URI data keep the launcher
        // from reusing an older list factory for this widget.
        listIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        listIntent.setAction("actionString" + System.currentTimeMillis());
        listIntent.setData(Uri.parse(listIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.listViewer, listIntent);
        views.setEmptyView(R.id.listViewer, R.id.emptyView);

        Intent handleClickIntent = new Intent(this, HandleClickService.class);
        handleClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        handleClickIntent.setData(Uri.parse(handleClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent handleClickPendingI = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            handleClickPendingI = PendingIntent.getForegroundService(this, 0, handleClickIntent, PendingIntent.FLAG_MUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            handleClickPendingI = PendingIntent.getService(this, 0, handleClickIntent, PendingIntent.FLAG_MUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setPendingIntentTemplate(R.id.listViewer, handleClickPendingI);

        // The progress bar is hidden and the list re-enabled only on the normal path. The early
        // return above leaves both as they were until the restarted service runs.
        views.setViewVisibility(R.id.progressBar, View.GONE);
        views.setBoolean(R.id.listViewer, "setEnabled", true);

        return false;
    }

    /**
     * When Migrated is false, the banner is shown only if the "SharedPreferences" file holds
     * ThisVersionKey. If that key is absent, the visibility is left at the layout default. The
     * button opens MainActivity, with per-widget data so that each widget's PendingIntent stays
     * distinct.
     */
    void setupUpdateButton(int id) {
        boolean migrated = AppHelper.getBoolean(this, "Migrated", false);
        if (migrated == false) {
            SharedPreferences sharedPref = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
            boolean hasKey = sharedPref.contains("ThisVersionKey");

            if (hasKey)
                views.setViewVisibility(R.id.updateViewLayout, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.updateViewLayout, View.GONE);
        }

        Intent updateIntent = new Intent(context, MainActivity.class);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        updateIntent.setData(Uri.parse(updateIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent updatePendingI = PendingIntent.getActivity(context, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.updateButton, updatePendingI);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept in a field because the update and reset buttons build their PendingIntents from it.
        context = this;

        // Called first so the foreground requirement is met before any slower work such as loading
        // data.
        startForegroundChannel();

        loadSettings();

        readIntentExtras(intent);

        // Must exist before applyBackground and every setup method, since they all write into it.
        views = new RemoteViews(this.getPackageName(), R.layout.widgetlayout_scrollable);

        // Colors.defaultColor is the fallback when no background index is stored.
        int backgroundColor = AppHelper.getInt(this, "DefaultUserBackgroundColorKey", Colors.defaultColor);
        applyBackground(backgroundColor);


        // Loaded once, before the loop, because the reset banner, strike-through and empty view
        // all read it.
        dayData = new GoalList(context).load(context);

        dayData.globalActions.refresh();

        if (widgetIds != null && widgetIds.length > 0) {
            for (int id : widgetIds) {
                setupHeaderAdapter(id);
                // On true, the remaining ids get no update in this run. The service started by
                // setupListAdapter rebuilds all of them.
                if (setupListAdapter(id))
                    break;
                setupResetButton(id);
                setupUpdateButton(id);

                // Runs after the adapters are bound but before updateEmptyView. The changed action
                // state can affect countVisible, and so whether the all-done text shows.
                applyStrikeThrough();
                updateEmptyView();
                refreshWidget(id);
            }
        }

        // Settings are committed once for all widgets, and the service stops right away. Delayed
        // header notifications posted by refreshWidget still run on the main looper afterwards.
        settings.commit(context);

        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    void applyStrikeThrough() {
        // Both keys must exist. The stored id is the action id of the loaded actions, and the
        // stored status changes only the in-memory action.
        if (AppHelper.contains(this, "WidgetStrikeThroughIdKey") && AppHelper.contains(this, "WidgetStrikeThroughStatusKey")){
            int id = AppHelper.getInt(this, "WidgetStrikeThroughIdKey", 0);
            Action action = dayData.globalActions.actions.get(id);
            if (action != null){
                action.state = AppHelper.getInt(this, "WidgetStrikeThroughStatusKey", 0);
            }
        }

    }

    /**
     * Does nothing when AutomaticResetFlagKey is false, so the banner visibility and the reset
     * click stay as set by the layout or by earlier iterations.
     */
    void setupResetButton(int id) {
        boolean startDay = AppHelper.getBoolean(this, "AutomaticResetFlagKey", true);
        if (startDay) {
            CalendarState dayInfo = TodayState.getInstance(this, true);
            // Compared as an exact millisecond value against the stored stamp. Any difference
            // counts as a new day.
            long midnightTime = dayInfo.today.getTimeInMillis();
            long savedTime = AppHelper.getLong(this, "ResetTimeStamp", 0L);

            // Built from the stored stamp before the zero fallback below, so the log line reports
            // the value that was actually saved.
            Calendar resetTime = Calendar.getInstance();
            resetTime.setTimeInMillis(savedTime);

            // On first use, the stamp is set to the current today value, which makes the
            // comparison below equal and hides the banner.
            if (savedTime == 0) {
                AppHelper.putLong(this, "ResetTimeStamp", midnightTime);
                savedTime = midnightTime;
            }

            // Example: the stamp holds an earlier day, today's value differs, and at least one
            // goal exists. The banner shows today's weekday, short month and day, and
            // SetRefreshTimeService is started. With no goals, or with equal values, the banner is
            // hidden and SetAlarmsService runs instead.
            if (dayData.goals.size() > 0 && midnightTime != savedTime) {
                AppHelper.logEvent(this, "Will show start day message (" + resetTime.getTime() + ")");

                SimpleDateFormat sdf = new SimpleDateFormat("EEEE, LLL d", Locale.getDefault());
                String title = sdf.format(dayInfo.today.getTime());
                views.setTextViewText(R.id.dateView, title);
                views.setViewVisibility(R.id.resetViewLayout, View.VISIBLE);

                AppHelper.startService(this, new Intent(this, SetRefreshTimeService.class));
            } else {
                views.setViewVisibility(R.id.resetViewLayout, View.GONE);
                AppHelper.startService(this, new Intent(this, SetAlarmsService.class));
            }

            Intent resetIntent = new Intent(this, StartRestartService.class);
            resetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            resetIntent.setData(Uri.parse(resetIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // StartWithTabKey 0 is passed to StartRestartService. The PendingIntent is immutable
            // because no fill-in is needed for a plain button.
            resetIntent.putExtra("StartWithTabKey", 0);
            PendingIntent resetPendingI = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                resetPendingI = PendingIntent.getForegroundService(context, 0, resetIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                resetPendingI = PendingIntent.getService(context, 0, resetIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            }
            views.setOnClickPendingIntent(R.id.resetButton, resetPendingI);
        }
    }

    // Maps a color index or a color resource to the widget body and header shapes.
    public int [] getWidgetDrawables(int colorIndex) {
        int bodyShape = R.drawable.widgetshape_white;
        int headerShape = R.drawable.widget_header_shape_white;

        switch(colorIndex) {
            case 7:
            case R.color.WHITE:
                bodyShape = R.drawable.widgetshape_white;
                headerShape = R.drawable.widget_header_shape_white;
                break;

            case 6:
            case R.color.RED:
                bodyShape = R.drawable.widgetshape_red;
                headerShape = R.drawable.widget_header_shape_red;
                break;

            case 3:
            case R.color.GREEN:
                bodyShape = R.drawable.widgetshape_green;
                headerShape = R.drawable.widget_header_shape_green;
                break;

            case 8:
            case R.color.YELLOW:
                bodyShape = R.drawable.widgetshape_yellow;
                headerShape = R.drawable.widget_header_shape_yellow;
                break;

            case 0:
            case R.color.BACK_BLACK:
            case R.color.BLACK:
                bodyShape = R.drawable.widgetshape_black;
                headerShape = R.drawable.widget_header_shape_black;
                break;

            case 1:
            case R.color.BLUE:
                bodyShape = R.drawable.widgetshape_blue;
                headerShape = R.drawable.widget_header_shape_blue;
                break;

            case 9:
            case R.color.TEAL:
                bodyShape = R.drawable.widgetshape_teal;
                headerShape = R.drawable.widget_header_shape_teal;
                break;

            case 4:
            case R.color.ORANGE:
                bodyShape = R.drawable.widgetshape_orange;
                headerShape = R.drawable.widget_header_shape_orange;
                break;

            case 5:
            case R.color.PURPLE:
                bodyShape = R.drawable.widgetshape_purple;
                headerShape = R.drawable.widget_header_shape_purple;
                break;

            case 2:
            case R.color.GRAY:
                bodyShape = R.drawable.widgetshape_gray;
                headerShape = R.drawable.widget_header_shape_gray;
                break;

            case 20:
            case R.color.TRANSPARENT:
                bodyShape = R.drawable.widgetshape_transparent;
                headerShape = R.drawable.widget_header_shape_transparent;
                break;

            case 17:
            case R.color.SEMI_WHITE:
                bodyShape = R.drawable.widgetshape_semi_white;
                headerShape = R.drawable.widget_header_shape_semi_white;
                break;

            case 16:
            case R.color.SEMI_RED:
                bodyShape = R.drawable.widgetshape_semi_red;
                headerShape = R.drawable.widget_header_shape_semi_red;
                break;

            case 13:
            case R.color.SEMI_GREEN:
                bodyShape = R.drawable.widgetshape_semi_green;
                headerShape = R.drawable.widget_header_shape_semi_green;
                break;

            case 18:
            case R.color.SEMI_YELLOW:
                bodyShape = R.drawable.widgetshape_semi_yellow;
                headerShape = R.drawable.widget_header_shape_semi_yellow;
                break;

            case 10:
            case R.color.SEMI_BLACK:
                bodyShape = R.drawable.widgetshape_semi_black;
                headerShape = R.drawable.widget_header_shape_semi_black;
                break;

            case 11:
            case R.color.SEMI_BLUE:
                bodyShape = R.drawable.widgetshape_semi_blue;
                headerShape = R.drawable.widget_header_shape_semi_blue;
                break;

            case 19:
            case R.color.SEMI_TEAL:
                bodyShape = R.drawable.widgetshape_semi_teal;
                headerShape = R.drawable.widget_header_shape_semi_teal;
                break;

            case 14:
            case R.color.SEMI_ORANGE:
                bodyShape = R.drawable.widgetshape_semi_orange;
                headerShape = R.drawable.widget_header_shape_semi_orange;
                break;

            case 15:
            case R.color.SEMI_PURPLE:
                bodyShape = R.drawable.widgetshape_semi_purple;
                headerShape = R.drawable.widget_header_shape_semi_purple;
                break;

            case 12:
            case R.color.SEMI_GRAY:
                bodyShape = R.drawable.widgetshape_semi_gray;
                headerShape = R.drawable.widget_header_shape_semi_gray;
                break;
        }

        return new int[] { bodyShape, headerShape };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void refreshWidget(int id)
    {
        appWidgetManager = AppWidgetManager.getInstance(this);
        // Only this branch pushes the shared RemoteViews. The other branches make the launcher
        // re-query the collection factories, which leaves banner, background and empty-view
        // changes unpublished.
        if (viewType == 0) {
            appWidgetManager.updateAppWidget(id, views);
        } else if (viewType == 2 || viewType == 4) {
            appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.headerListView);
        } else if (viewType == 3) {
            appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.listViewer);
        } else {
            appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.listViewer);

            final Handler mHandler = new Handler();
            mHandler.postDelayed(() -> appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.headerListView), 200);
        }

        // Written after every widget refresh, whichever branch ran.
        AppHelper.putInt(this, "UpdateWidgetTypeKey", 1);
    }
}
