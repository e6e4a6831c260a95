/*
 * Builds the single header row of a home-screen list widget through a RemoteViewsService. The
 * service hands out one HeaderListFactory per request. Each factory reads preferences into fields
 * of the outer service, which all of its factories share. onDataSetChanged reloads the update type
 * and a colon-separated score string. getViewAt then runs a fixed chain of update methods on one
 * RemoteViews: each sets views, a title color or a slot of sectionVisible that later steps read.
 * It then hides trailing sections to fit the widget's width in columns and attaches click intents.
 */
package com.obnelix.dailysuccess.app_widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import com.obnelix.dailysuccess.R;
import com.obnelix.dailysuccess.WidgetProvider_res;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.flutter.AppHelper;

import app.action.Colors;
import app.action.DayStatus;

/**
 * Most state lives in the service's own fields rather than in the factory, so settings, stats and
 * flags written while building one widget's header are what the next factory from the same service
 * instance starts from.
 */
public class HeaderService extends RemoteViewsService {

    private static final String TAG = HeaderService.class.getSimpleName();
    int priority;
    int countRemaining;
    Resources resources;
    Intent intent;
    AppHelper prefs;
    boolean ovalIndicatorMode;
    /**
     * Update type used before the first onDataSetChanged; 2 is one of the values that make
     * updatePercentVisibility show the busy view instead of the percentage.
     */
    int updateType = 2;
    float textSizeScale;
    /**
     * Filled by loadStats from the first three fields of the score string: index 0 is the
     * remaining count shown by updateCountRemaining, 1 the percent shown by
     * updatePercentCompleted, and 2 the signed value shown by updateRaceTheDay.
     */
    int[] stats = {0, 0, 0, 0, 0, 0};
    int statsLow;
    boolean loaded = false;
    boolean privateMode;
    int statsHigh;
    boolean syncEnabled;
    boolean showHideButton;
    /**
     * Persists across getViewAt passes, so the sync flipper switches to child 3 once when
     * updateType becomes 8 and back to child 0 only on a later 9 or 1.
     */
    boolean syncFlipping = false;
    /**
     * Number of cell columns across the screen, computed in the factory constructor and passed to
     * hideSections as the full-width reference.
     */
    int screenColumns;
    /**
     * One flag per header section, in the order hideSections keeps them: 0 private indicator, 1
     * sync flipper, 2 undo button, 3 show-completed toggle, 4 remaining count, 5 percent, 6 title.
     */
    boolean[] sectionVisible = new boolean[7];
    int sectionTotal = 7;
    int paddingSize;
    /**
     * Pair from getBackgroundShapes: index 0 is the body shape and index 1 the header shape; only
     * index 1 is applied in this service.
     */
    int[] backgroundShapes;
    boolean useWidgetBackground;
    boolean useGlobalColors;
    /**
     * High, middle and low priority counts taken from score fields 3 to 5; the first nonzero one,
     * checked from high to low, picks the header shape when no user background is used.
     */
    int[] priorityCounts;
    int[] prioritySnapshot;
    /**
     * titleColor is reset to black by updateTitle, may be replaced by updateHeaderBackground, and
     * is then read by updateCountRemaining, so those calls must keep that order.
     */
    int titleColor, textColor, defaultTextColor;
    int paddingPixels;
    AppHelper.ColorScheme widgetColors;
    int[] savedCounts;
    /**
     * Layout for the factory's RemoteViews, chosen by loadSettings from the padding size before
     * the RemoteViews is built.
     */
    int layoutId;
    float widgetTextSize;

    // Returns the widget body shape and the header shape for a color index or color resource.
    public int[] getBackgroundShapes(int whichColor) {
        // White body and header shapes are the fallback for any value that matches no case below.
        int[] shapes = new int[2];
        shapes[0] = R.drawable.widgetshape_white;
        shapes[1] = R.drawable.widget_header_shape_white;
        // Each case accepts either an R.color resource id or a plain index from 0 to 20, so
        // callers can pass a stored index or a color resource; the compiler rejects duplicate case
        // constants, so a resource id equal to one of these indices would not build.
        switch (whichColor) {
            case R.color.WHITE:
            case 7:
                shapes[0] = R.drawable.widgetshape_white;
                shapes[1] = R.drawable.widget_header_shape_white;
                return shapes;
            case R.color.BACK_BLACK:
            case R.color.BLACK:
            case 0:
                shapes[0] = R.drawable.widgetshape_black;
                shapes[1] = R.drawable.widget_header_shape_black;
                return shapes;
            case R.color.RED:
            case 6:
                shapes[0] = R.drawable.widgetshape_red;
                shapes[1] = R.drawable.widget_header_shape_red;
                return shapes;
            case R.color.BLUE:
            case 1:
                shapes[0] = R.drawable.widgetshape_blue;
                shapes[1] = R.drawable.widget_header_shape_blue;
                return shapes;
            case R.color.GRAY:
            case 2:
                shapes[0] = R.drawable.widgetshape_gray;
                shapes[1] = R.drawable.widget_header_shape_gray;
                return shapes;
            case R.color.GREEN:
            case 3:
                shapes[0] = R.drawable.widgetshape_green;
                shapes[1] = R.drawable.widget_header_shape_green;
                return shapes;
            case R.color.ORANGE:
            case 4:
                shapes[0] = R.drawable.widgetshape_orange;
                shapes[1] = R.drawable.widget_header_shape_orange;
                return shapes;
            case R.color.PURPLE:
            case 5:
                shapes[0] = R.drawable.widgetshape_purple;
                shapes[1] = R.drawable.widget_header_shape_purple;
                return shapes;
            case R.color.YELLOW:
            case 8:
                shapes[0] = R.drawable.widgetshape_yellow;
                shapes[1] = R.drawable.widget_header_shape_yellow;
                return shapes;
            case R.color.TEAL:
            case 9:
                shapes[0] = R.drawable.widgetshape_teal;
                shapes[1] = R.drawable.widget_header_shape_teal;
                return shapes;
            case R.color.SEMI_BLACK:
            case 10:
                shapes[0] = R.drawable.widgetshape_semi_black;
                shapes[1] = R.drawable.widget_header_shape_semi_black;
                return shapes;
            case R.color.SEMI_BLUE:
            case 11:
                shapes[0] = R.drawable.widgetshape_semi_blue;
                shapes[1] = R.drawable.widget_header_shape_semi_blue;
                return shapes;
            case R.color.SEMI_GRAY:
            case 12:
                shapes[0] = R.drawable.widgetshape_semi_gray;
                shapes[1] = R.drawable.widget_header_shape_semi_gray;
                return shapes;
            case R.color.SEMI_GREEN:
            case 13:
                shapes[0] = R.drawable.widgetshape_semi_green;
                shapes[1] = R.drawable.widget_header_shape_semi_green;
                return shapes;
            case R.color.SEMI_ORANGE:
            case 14:
                shapes[0] = R.drawable.widgetshape_semi_orange;
                shapes[1] = R.drawable.widget_header_shape_semi_orange;
                return shapes;
            case R.color.SEMI_PURPLE:
            case 15:
                shapes[0] = R.drawable.widgetshape_semi_purple;
                shapes[1] = R.drawable.widget_header_shape_semi_purple;
                return shapes;
            case R.color.SEMI_RED:
            case 16:
                shapes[0] = R.drawable.widgetshape_semi_red;
                shapes[1] = R.drawable.widget_header_shape_semi_red;
                return shapes;
            case R.color.SEMI_WHITE:
            case 17:
                shapes[0] = R.drawable.widgetshape_semi_white;
                shapes[1] = R.drawable.widget_header_shape_semi_white;
                return shapes;
            case R.color.SEMI_YELLOW:
            case 18:
                shapes[0] = R.drawable.widgetshape_semi_yellow;
                shapes[1] = R.drawable.widget_header_shape_semi_yellow;
                return shapes;
            case R.color.SEMI_TEAL:
            case 19:
                shapes[0] = R.drawable.widgetshape_semi_teal;
                shapes[1] = R.drawable.widget_header_shape_semi_teal;
                return shapes;
            case R.color.TRANSPARENT:
            case 20:
                shapes[0] = R.drawable.widgetshape_transparent;
                shapes[1] = R.drawable.widget_header_shape_transparent;
                return shapes;
            // An unknown value returns the white pair set at the top, e.g. 21 gives the white body
            // and white header shapes.
            default:
                return shapes;
        }
    }

    /**
     * Index-only counterpart of the header half of getBackgroundShapes, used with per-widget color
     * indices; any index outside 0 to 20 yields the white header shape.
     */
    private int getHeaderShape(int whichColor) {
        int headerShape = R.drawable.widget_header_shape_white;
        switch (whichColor) {
            case 0:
                headerShape = R.drawable.widget_header_shape_black;
                break;
            case 1:
                headerShape = R.drawable.widget_header_shape_blue;
                break;
            case 2:
                headerShape = R.drawable.widget_header_shape_gray;
                break;
            case 3:
                headerShape = R.drawable.widget_header_shape_green;
                break;
            case 4:
                headerShape = R.drawable.widget_header_shape_orange;
                break;
            case 5:
                headerShape = R.drawable.widget_header_shape_purple;
                break;
            case 6:
                headerShape = R.drawable.widget_header_shape_red;
                break;
            case 7:
                headerShape = R.drawable.widget_header_shape_white;
                break;
            case 8:
                headerShape = R.drawable.widget_header_shape_yellow;
                break;
            case 9:
                headerShape = R.drawable.widget_header_shape_teal;
                break;
            case 10:
                headerShape = R.drawable.widget_header_shape_semi_black;
                break;
            case 11:
                headerShape = R.drawable.widget_header_shape_semi_blue;
                break;
            case 12:
                headerShape = R.drawable.widget_header_shape_semi_gray;
                break;
            case 13:
                headerShape = R.drawable.widget_header_shape_semi_green;
                break;
            case 14:
                headerShape = R.drawable.widget_header_shape_semi_orange;
                break;
            case 15:
                headerShape = R.drawable.widget_header_shape_semi_purple;
                break;
            case 16:
                headerShape = R.drawable.widget_header_shape_semi_red;
                break;
            case 17:
                headerShape = R.drawable.widget_header_shape_semi_white;
                break;
            case 18:
                headerShape = R.drawable.widget_header_shape_semi_yellow;
                break;
            case 19:
                headerShape = R.drawable.widget_header_shape_semi_teal;
                break;
            case 20:
                headerShape = R.drawable.widget_header_shape_transparent;
                break;
        }
        return headerShape;
    }


    /**
     * Maps a stored size to a resource text size; it matches either the size resource value itself
     * or an index from 6 (xxSmall) down to 0 (xxLarge), comparing as floats, so only exact matches
     * count and, e.g., 4.5 falls through to normalTextSize.
     */
    public float resolveTextSize(float widgetTextSize) {
        float textSize;
        textSize = resources.getInteger(R.integer.normalTextSize);
        // Branches are tried from smallest to largest, so if a resource size happened to equal a
        // later index, the earlier branch would win.
        if (widgetTextSize == resources.getInteger(R.integer.xxSmallTextSize) || widgetTextSize == 6) {
            textSize = resources.getInteger(R.integer.xxSmallTextSize);
        } else if (widgetTextSize == resources.getInteger(R.integer.extraSmallTextSize) || widgetTextSize == 5) {
            textSize = resources.getInteger(R.integer.extraSmallTextSize);
        } else if (widgetTextSize == resources.getInteger(R.integer.smallTextSize) || widgetTextSize == 4) {
            textSize = resources.getInteger(R.integer.smallTextSize);
        } else if (widgetTextSize == resources.getInteger(R.integer.normalTextSize) || widgetTextSize == 3) {
            textSize = resources.getInteger(R.integer.normalTextSize);
        } else if (widgetTextSize == resources.getInteger(R.integer.largeTextSize) || widgetTextSize == 2) {
            textSize = resources.getInteger(R.integer.largeTextSize);
        } else if (widgetTextSize == resources.getInteger(R.integer.extraLargeTextSize) || widgetTextSize == 1) {
            textSize = resources.getInteger(R.integer.extraLargeTextSize);
        } else if (widgetTextSize == resources.getInteger(R.integer.xxLargeTextSize) || widgetTextSize == 0) {
            textSize = resources.getInteger(R.integer.xxLargeTextSize);
        }
        return textSize;
    }

    /**
     * Reads every display setting into the service's fields, using the defaults given here when a
     * key is absent; the factory constructor calls it before building the RemoteViews, since
     * layoutId comes from here.
     */
    public void loadSettings(Context context) {
        priority = AppHelper.getInt(context, "PrioirityKey", 0);
        ovalIndicatorMode = AppHelper.getBoolean(context, "OvalIndicatorModePreferenceKey", true);
        widgetTextSize = AppHelper.getFloat(context, "WidgetTextSizeKey", 19f);
        privateMode = AppHelper.getBoolean(context, "PrivateModePreferencesKey", false);
        statsHigh = AppHelper.getInt(context, "StatsHighPrefKey", 80);
        statsLow = AppHelper.getInt(context, "StatsLowPrefKey", 60);
        defaultTextColor = AppHelper.getInt(context, "DefaultUserWidgetTextColorKey", 0);
        // Converts the stored text color choice into a color value through AppHelper; the value 2
        // is passed to resolveColor as it is.
        textColor = AppHelper.resolveColor(context, defaultTextColor, 2);
        useWidgetBackground = AppHelper.getBoolean(context, "UseWidgetBackgroundKey", false);
        useGlobalColors = AppHelper.getBoolean(context, "UseGlobalColorsKey", true);
        showHideButton = AppHelper.getBoolean(context, "ShowHideButtonInHeaderKey", true);
        // Sync state is read through the service itself rather than the context argument.
        syncEnabled = AppHelper.isSyncEnabled(this);
        paddingSize = AppHelper.getInt(context, "WidgetPaddingSizeKey", 4);
        float scale = HeaderService.this.getResources().getDisplayMetrics().density;
        // Converts the padding from dp to pixels with round-half-up: paddingSize 4 on a density of
        // 2.625 gives 4 * 2.625 + 0.5 = 11.0, so 11 pixels.
        paddingPixels = (int) (paddingSize * scale + 0.5f);

        // Only padding sizes 0, 4 and 8 choose a layout; any other size leaves layoutId as it was,
        // which is 0 on the first call.
        if (paddingSize == 0) {
            layoutId = R.layout.widget_header_layout_small_padding;
        }

        if (paddingSize == 4) {
            layoutId = R.layout.widget_header_layout_medium_padding;
        }

        if (paddingSize == 8) {
            layoutId = R.layout.widget_header_layout_large_padding;
        }
    }

    /**
     * Parses the score string into stats and priorityCounts; an empty string keeps the values from
     * the previous load, and priorityCounts must already be allocated, which the factory
     * constructor does.
     */
    public void loadStats(Context context) {
        String scoreData = AppHelper.getString(context, "DartBackgroundScoreData", "");
        if (!scoreData.isEmpty()) {
            // Expected shape is six colon-separated integers, e.g. "5:40:-12:1:0:2" gives stats 5,
            // 40 and -12 and priority counts 1, 0 and 2; a non-numeric field throws
            // NumberFormatException out of this method.
            String[] scores = scoreData.split(":");
            if (scores.length > 0) {
                stats[0] = Integer.parseInt(scores[0]);
                stats[1] = Integer.parseInt(scores[1]);
                stats[2] = Integer.parseInt(scores[2]);
                priorityCounts[0] = Integer.parseInt(scores[3]);
                priorityCounts[1] = Integer.parseInt(scores[4]);
                priorityCounts[2] = Integer.parseInt(scores[5]);
            }
        }
        try {
            AppHelper.getString(context, "SyncDataIntentKey", "DbSyncComplete");
        } catch (Exception exception) {

        }
    }

    /**
     * Called by the system for each widget that binds to this service; the receiver registered
     * here is unregistered in the factory's onDestroy.
     */
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        LocalBroadcastManager.getInstance(this).registerReceiver(listReceiver, new IntentFilter("ListBroadcastIntentKey"));
        return (new HeaderListFactory(this, intent));
    }

    /**
     * Listens on the local broadcast action registered in onGetViewFactory; onReceive does nothing
     * with the broadcast.
     */
    private final BroadcastReceiver listReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Supplies the one-row header for a single widget: the constructor loads settings,
     * onDataSetChanged reloads stats, and getViewAt rebuilds the header on the same RemoteViews
     * object each time.
     */
    private class HeaderListFactory implements RemoteViewsFactory {

        private final Context context;
        // Each placed widget has its own factory, which keeps its widget's id, width and views.
        private int appWidgetId = 0;
        private int maxWidth;
        private RemoteViews remoteViews;

        HeaderListFactory(Context context, Intent intent) {
            // The factory writes the settings into the outer service's fields, which every factory
            // from this service shares.
            HeaderService.this.intent = intent;
            resources = getResources();
            prefs = new AppHelper(context);
            this.context = context;
            widgetColors = AppHelper.getColorScheme(context);
            savedCounts = AppHelper.getSavedCounts(context);
            // EXTRA_APPWIDGET_ID is the "appWidgetId" extra checked here; without it the id stays
            // 0 and the options below are read for id 0.
            if (intent.getExtras() != null && intent.hasExtra("appWidgetId")) {
                appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            }
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // OPTION_APPWIDGET_MAX_WIDTH is given in dp, which getViewAt converts to pixels and
            // then to columns.
            Bundle options = manager.getAppWidgetOptions(appWidgetId);
            maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            screenColumns = context.getResources().getDisplayMetrics().widthPixels;
            // Works out screen columns from pixel width and cell width in integer steps: with a
            // width of 1080 and a cell width of 270, 1080 / 270 = 4, 1080 / 4 = 270, and 1080 /
            // 270 = 4 columns.
            screenColumns = screenColumns / (screenColumns / (screenColumns / AppHelper.getCellWidth(context)));
            // The integer resource holds ten times the wanted scale, so dividing by 10f gives the
            // relative size used for the count, percent and race spans.
            textSizeScale = resources.getInteger(R.integer.extraSmallTextSizeRelative) / 10f;
            // Allocated here because loadStats writes into these arrays and getLoadingView reads
            // priorityCounts.
            priorityCounts = new int[3];
            prioritySnapshot = new int[3];
            // Must run before the RemoteViews is built, since it sets layoutId.
            loadSettings(context);
            remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        }

        @Override
        public void onCreate() {

        }

        @Override
        public void onDestroy() {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(listReceiver);
        }

        /**
         * The header is a single row, so the collection always has one item.
         */
        @Override
        public int getCount() {
            return 1;
        }

        /**
         * Order matters: updateTitle resets titleColor before updateHeaderBackground sets it and
         * updateCountRemaining reads it, and every sectionVisible slot must be set before
         * hideSections counts them.
         */
        @Override
        public RemoteViews getViewAt(int position) {
            updateTitle();
            updateIndicator();
            updateSyncFlipper();
            updatePercentVisibility();
            updateHeaderBackground();
            updatePrivateIndicator();
            updateUndoButton();
            updateShowCompletedToggle();
            // The remaining count is always shown before width trimming, so its slot is set
            // unconditionally.
            sectionVisible[4] = true;
            updatePercentCompleted();
            updateRaceTheDay();
            updateCountRemaining();
            // maxWidth is in dp: in columns, as screenColumns counts the screen's.
            hideSections(sectionVisible, screenColumns,
                    (int) (maxWidth * resources.getDisplayMetrics().density) / AppHelper.getCellWidth(context));
            // Click intents are attached after visibility changes, so hidden views still carry
            // their intents once shown again.
            setClickIntents();
            // The same RemoteViews object is returned on every pass, so actions accumulate; a view
            // hidden by hideSections stays gone until an update method sets it visible again, as
            // updateIndicator does for the title on each pass.
            return remoteViews;
        }

        /**
         * Update types 0, 1, 2 and 5 show the busy view in place of the percentage; any other
         * type, e.g. 3, shows the percentage.
         */
        private void updatePercentVisibility() {
            if (updateType != 5 && updateType != 2 && updateType != 1 && updateType != 0) {
                remoteViews.setViewVisibility(R.id.percentBusy, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.percentCompleted, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.percentBusy, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.percentCompleted, View.INVISIBLE);
            }
        }

        /**
         * Returns the same RemoteViews as getViewAt, with the loading view tinted to match the
         * header.
         */
        @Override
        public RemoteViews getLoadingView() {
            // During update type 8 the views are returned unchanged.
            if (updateType != 8) {
                if (useWidgetBackground) {
                    if (useGlobalColors) {
                        int defaultBackgroundColor = AppHelper.getInt(context, "DefaultUserBackgroundColorKey", Colors.defaultColor);
                        backgroundShapes = getBackgroundShapes(defaultBackgroundColor);
                        remoteViews.setInt(R.id.headerLoadingView, "setBackgroundResource", backgroundShapes[1]);
                    } else {
                        int defaultBackgroundColor = AppHelper.getInt(HeaderService.this, "DefaultUserWidgetBackgroundColorKey", Colors.defaultColor);
                        remoteViews.setInt(R.id.headerLoadingView, "setBackgroundResource", getHeaderShape(defaultBackgroundColor));
                    }
                } else {
                    // Without a user background the shape follows priority, e.g. counts of 0, 2
                    // and 5 skip high and pick the middle-priority shape.
                    int headerShape = R.drawable.all_done_widget_header_shape;
                    if (priorityCounts[0] > 0) {
                        headerShape = R.drawable.high_priority_widget_header_shape;
                    } else if (priorityCounts[1] > 0) {
                        headerShape = R.drawable.mid_priority_widget_header_shape;
                    } else if (priorityCounts[2] > 0) {
                        headerShape = R.drawable.low_priority_widget_header_shape;
                    }
                    remoteViews.setInt(R.id.headerLoadingView, "setBackgroundResource", headerShape);
                }
                remoteViews.setViewVisibility(R.id.headerLoadingView, View.VISIBLE);
            }
            return remoteViews;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * With hasStableIds true and a single row, the fixed id 0 identifies the header on every
         * refresh.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Reloads the update type, with 3 as default, then the stats, so the next getViewAt
         * reflects them.
         */
        @Override
        public void onDataSetChanged() {
            updateType = AppHelper.getInt(HeaderService.this, "UpdateWidgetTypeKey", 3);
            // Types 0, 1 and 2 ask AppHelper to refresh the data before the score string is read.
            if (updateType == 0 || updateType == 1 || updateType == 2) {
                AppHelper.refreshData(HeaderService.this);
            }
            // Stats are reparsed on every change, so fields that the score string leaves out keep
            // their last values.
            loadStats(context);
        }

        /**
         * Uses a stored message if present, otherwise the string resource.
         */
        private void showPercentReachedMessage() {
            String alertMessage = AppHelper.getString(
                    context,
                    "percentReachedMessageKey",
                    resources.getString(R.string.percentReachedMessage));
            AppHelper.showMessage(context, alertMessage);
        }

        /**
         * The command key says whether the indicator should show and the state key records whether
         * it was shown, so the flipper changes child only when the two differ and the state is
         * then written to match.
         */
        private void updateIndicator() {
            boolean indicatorRequested = AppHelper.getBoolean(context, "ShowIndicatorCommandKey", false);
            boolean indicatorShown = AppHelper.getBoolean(context, "ShowIndicatorStateKey", false);
            remoteViews.setViewVisibility(R.id.appTitle, View.VISIBLE);
            if (indicatorRequested) {
                if (!indicatorShown) {
                    remoteViews.setDisplayedChild(R.id.viewFlipper, 1);
                }
                AppHelper.putBoolean(context, "ShowIndicatorStateKey", true);
            } else {
                if (indicatorShown) {
                    remoteViews.setDisplayedChild(R.id.viewFlipper, 0);
                    AppHelper.putBoolean(context, "ShowIndicatorStateKey", false);
                }
            }
            setMenuClickIntent();
        }

        /**
         * The private indicator counts as section 0, the first one kept when the header is narrow.
         */
        private void updatePrivateIndicator() {
            if (privateMode) {
                remoteViews.setViewVisibility(R.id.privateIndicator, View.VISIBLE);
                sectionVisible[0] = true;
            } else {
                remoteViews.setViewVisibility(R.id.privateIndicator, View.GONE);
                sectionVisible[0] = false;
            }
        }

        /**
         * Shows the size of stats[2] with its sign turned into color and shape; when disabled the
         * view is set gone.
         */
        private void updateRaceTheDay() {
            boolean raceTheDayEnabled = AppHelper.getBoolean(HeaderService.this, "RaceTheDayKey", true);

            AppHelper.log(TAG, "raceTheDayEnabled is " + raceTheDayEnabled);
            if (raceTheDayEnabled) {
                // Example: -12 displays "12" with the low shape and white text, -3 displays "3"
                // with the medium shape and black text, and 4 displays "4" with the high shape and
                // black text.
                int ahead = stats[2];
                int aheadOrBehind = Math.abs(ahead);
                Spannable aheadSpannable = new SpannableString(String.valueOf(aheadOrBehind));
                aheadSpannable.setSpan(new RelativeSizeSpan(textSizeScale), 0, aheadSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                remoteViews.setTextViewText(R.id.raceTheDay, aheadSpannable);
                int aheadTextColor;
                int background = R.drawable.high_percent_shape;
                // The cutoff is -10: only a value of -10 or less takes the low shape and white
                // text.
                if (ahead <= -10) {
                    aheadTextColor = ContextCompat.getColor(context, R.color.WHITE);
                    remoteViews.setInt(R.id.raceTheDay, "setBackgroundResource", R.drawable.high_percent_shape);
                    remoteViews.setTextColor(R.id.raceTheDay, resources.getColor(R.color.BLACK));
                    background = R.drawable.low_percent_shape;
                } else {
                    if (ahead < 0) {
                        aheadTextColor = ContextCompat.getColor(context, R.color.BLACK);
                        background = R.drawable.medium_percent_shape;
                    } else {
                        aheadTextColor = ContextCompat.getColor(context, R.color.BLACK);
                    }
                }
                remoteViews.setViewVisibility(R.id.raceTheDay, View.VISIBLE);
                remoteViews.setTextColor(R.id.raceTheDay, aheadTextColor);
                // RemoteViews applies actions in the order added, so the color and background set
                // here are the ones shown, after any earlier calls in this method.
                remoteViews.setInt(R.id.raceTheDay, "setBackgroundResource", background);
            } else {
                remoteViews.setViewVisibility(R.id.raceTheDay, View.GONE);
            }
        }

        /**
         * Displays stats[0] in titleColor, so it takes the same color as the title chosen for the
         * header background.
         */
        private void updateCountRemaining() {
            countRemaining = stats[0];
            Spannable countRemainingSpannable = new SpannableString(String.valueOf(countRemaining));
            // The span is two less than textSizeScale, so if textSizeScale were 3.0 the count
            // would render at 1.0 times the base size.
            countRemainingSpannable.setSpan(new RelativeSizeSpan(textSizeScale - 2), 0, countRemainingSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            remoteViews.setTextViewText(R.id.countRemaining, countRemainingSpannable);
            remoteViews.setTextColor(R.id.countRemaining, titleColor);
            remoteViews.setViewVisibility(R.id.countRemaining, View.VISIBLE);
        }

        /**
         * Shows stats[1] as a percentage, colors it by the day-off state and the user's
         * thresholds, and may raise the percent alert.
         */
        private void updatePercentCompleted() {
            DayStatus dayStatus = new DayStatus();
            dayStatus.load(context);
            final double percentCompleted = stats[1];
            // stats[1] is an int, so the ceiling leaves it as it is, e.g. 73 becomes "73%".
            int percentShown = (int) Math.ceil(percentCompleted);
            Spannable percentCompleteSpannable = new SpannableString(percentShown + "%");
            percentCompleteSpannable.setSpan(new RelativeSizeSpan(textSizeScale), 0, percentCompleteSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            remoteViews.setTextViewText(R.id.percentCompleted, percentCompleteSpannable);
            sectionVisible[5] = true;
            // A day off takes precedence over the thresholds; otherwise, with the defaults 80 and
            // 60, 85 takes the high shape, 70 the medium one, and 40 the low one.
            if (dayStatus.dayOffState == 1) {
                remoteViews.setTextColor(R.id.percentCompleted, resources.getColor(R.color.WHITE));
                remoteViews.setInt(R.id.percentLayout, "setBackgroundResource", R.drawable.day_off_percent_shape);
            } else if (percentCompleted >= statsHigh) {
                remoteViews.setTextColor(R.id.percentCompleted, resources.getColor(R.color.BLACK));
                remoteViews.setInt(R.id.percentLayout, "setBackgroundResource", R.drawable.high_percent_shape);
            } else if (percentCompleted >= statsLow && percentCompleted < statsHigh) {
                remoteViews.setTextColor(R.id.percentCompleted, resources.getColor(R.color.BLACK));
                remoteViews.setInt(R.id.percentLayout, "setBackgroundResource", R.drawable.medium_percent_shape);
            } else {
                remoteViews.setTextColor(R.id.percentCompleted, resources.getColor(R.color.WHITE));
                remoteViews.setInt(R.id.percentLayout, "setBackgroundResource", R.drawable.low_percent_shape);
            }
            // The alert fires only when AppHelper reports the percent as reached and the alert is
            // enabled in the loaded day status.
            if (AppHelper.isPercentReached(context, (int) percentCompleted) && dayStatus.percentAlertEnabled) {
                // Show the message on the main thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(this::showPercentReachedMessage);

            }
            // Sets the same visibility and section flag for the toggle as
            // updateShowCompletedToggle, from the same showHideButton setting.
            if (showHideButton) {
                remoteViews.setViewVisibility(R.id.showCompletedToggle, View.VISIBLE);
                sectionVisible[3] = true;
            } else {
                remoteViews.setViewVisibility(R.id.showCompletedToggle, View.GONE);
                sectionVisible[3] = false;
            }
        }

        /**
         * Picks the header shape and title color from three modes: global colors, per-widget
         * colors, or the priority counts when no user background is set.
         */
        private void updateHeaderBackground() {
            if (useGlobalColors) {
                int defaultBackgroundColor = AppHelper.getInt(context, "DefaultUserBackgroundColorKey", Colors.defaultColor);
                backgroundShapes = getBackgroundShapes(defaultBackgroundColor);
            } else {
                // Per-widget colors whose name contains "SEMI" or "TRANS" map to the transparent
                // shapes; any other name uses its colorId.
                if (widgetColors.colorName.contains("SEMI") || widgetColors.colorName.contains("TRANS")) {
                    backgroundShapes = getBackgroundShapes(R.color.TRANSPARENT);
                } else {
                    backgroundShapes = getBackgroundShapes(widgetColors.colorId);
                }
            }
            // The global-color branch applies backgroundShapes[1]; the per-widget branch looks the
            // header shape up by stored index with getHeaderShape.
            if (useWidgetBackground) {
                if (useGlobalColors) {
                    remoteViews.setInt(R.id.headerListViewLayoutHolder, "setBackgroundResource", backgroundShapes[1]);
                    // With global colors the title text is dark gray, while titleColor keeps the
                    // black set in updateTitle, so the remaining count stays black.
                    remoteViews.setTextColor(R.id.appTitle, resources.getColor(R.color.DARK_GRAY));
                } else {
                    int headerTextColor = AppHelper.getInt(context, "DefaultUserWidgetTextColorKey", 0);
                    headerTextColor = AppHelper.resolveColor(context, headerTextColor, 2);
                    remoteViews.setTextColor(R.id.appTitle, headerTextColor);
                    titleColor = headerTextColor;
                    int defaultBackgroundColor = AppHelper.getInt(context, "DefaultUserWidgetBackgroundColorKey", Colors.defaultColor);
                    AppHelper.resolveColor(context, defaultBackgroundColor, 4);
                    remoteViews.setInt(R.id.headerListViewLayoutHolder, "setBackgroundResource", getHeaderShape(defaultBackgroundColor));
                }
            } else {
                // Priority mode: a high-priority item gives a white title on the high shape;
                // middle, low, or nothing left all give a black title.
                if (priorityCounts[0] > 0) {
                    remoteViews.setInt(R.id.headerListViewLayoutHolder, "setBackgroundResource", R.drawable.high_priority_widget_header_shape);
                    titleColor = ContextCompat.getColor(context, R.color.WHITE);
                    remoteViews.setTextColor(R.id.appTitle, titleColor);
                } else if (priorityCounts[1] > 0) {
                    remoteViews.setInt(R.id.headerListViewLayoutHolder, "setBackgroundResource", R.drawable.mid_priority_widget_header_shape);
                    titleColor = ContextCompat.getColor(context, R.color.BLACK);
                    remoteViews.setTextColor(R.id.appTitle, titleColor);
                } else if (priorityCounts[2] > 0) {
                    remoteViews.setInt(R.id.headerListViewLayoutHolder, "setBackgroundResource", R.drawable.low_priority_widget_header_shape);
                    titleColor = ContextCompat.getColor(context, R.color.BLACK);
                    remoteViews.setTextColor(R.id.appTitle, titleColor);
                } else {
                    remoteViews.setInt(R.id.headerListViewLayoutHolder, "setBackgroundResource", R.drawable.all_done_widget_header_shape);
                    titleColor = ContextCompat.getColor(context, R.color.BLACK);
                    remoteViews.setTextColor(R.id.appTitle, titleColor);
                }
            }
        }

        /**
         * Makes the menu button start WidgetProvider_res as a service for this widget.
         */
        private void setMenuClickIntent() {
            Intent configIntent = new Intent(context, WidgetProvider_res.class);
            configIntent.putExtra("appWidgetId", appWidgetId);
            // The intent's own URI is set as its data because PendingIntent matching ignores
            // extras; the data includes appWidgetId, so each widget gets its own PendingIntent
            // even with request code 0.
            configIntent.setData(Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // The two flags are separate bits, so adding them equals OR-ing them: the extras are
            // replaced, and the intent cannot be changed by the sender's recipients.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.menuButton, pendingIntent);
        }

        /**
         * Fill-in intents carry only an action string under "StringIntentKey"; they are merged
         * into the collection's pending intent template when the user taps the view.
         */
        private void setClickIntents() {
            Bundle extras = new Bundle();
            Intent toggleShowCompletedIntent = new Intent();
            // One Bundle is reused for all the intents; each putString overwrites the key just
            // before the next putExtras.
            extras.putString("StringIntentKey", "com.obnelix.dailysuccess.SHOW_COMPLETED_ACTION");
            toggleShowCompletedIntent.putExtras(extras);
            remoteViews.setOnClickFillInIntent(R.id.showCompletedToggle, toggleShowCompletedIntent);

            Intent menuButtonIntent = new Intent();
            extras.putString("StringIntentKey", "com.obnelix.dailysuccess.MENU_BUTTON");
            menuButtonIntent.putExtras(extras);
            remoteViews.setOnClickFillInIntent(R.id.menuButton, menuButtonIntent);

            Intent undoButtonIntent = new Intent();
            extras.putString("StringIntentKey", "com.obnelix.dailysuccess.UNDO_ACTION");
            undoButtonIntent.putExtras(extras);
            remoteViews.setOnClickFillInIntent(R.id.undoButton, undoButtonIntent);

            // Both the sync icon and the connection-down view send the same refresh action.
            Intent refreshIntent = new Intent();
            extras.putString("StringIntentKey", "com.obnelix.dailysuccess.REFRESH_ACTION");
            refreshIntent.putExtras(extras);
            remoteViews.setOnClickFillInIntent(R.id.syncIcon, refreshIntent);
            remoteViews.setOnClickFillInIntent(R.id.connectionDown, refreshIntent);

            Intent headerTitleClickIntent = new Intent();
            extras.putString("StringIntentKey", "com.obnelix.dailysuccess.START_APP");
            headerTitleClickIntent.putExtras(extras);
            remoteViews.setOnClickFillInIntent(R.id.appTitle, headerTitleClickIntent);

            // The race value and the remaining count both send the START_APP_HOME action.
            Intent goToCalendarIntent = new Intent();
            extras.putString("StringIntentKey", "com.obnelix.dailysuccess.START_APP_HOME");
            goToCalendarIntent.putExtras(extras);
            remoteViews.setOnClickFillInIntent(R.id.raceTheDay, goToCalendarIntent);
            remoteViews.setOnClickFillInIntent(R.id.countRemaining, goToCalendarIntent);

            Intent refreshWidgetIntent = new Intent();
            extras.putString("StringIntentKey", "com.obnelix.dailysuccess.REFRESH_WIDGET");
            refreshWidgetIntent.putExtras(extras);
            remoteViews.setOnClickFillInIntent(R.id.percentCompleted, refreshWidgetIntent);
        }

        private void updateTitle() {
            String widgetTitle = AppHelper.getString(context, "WidgetTitleKey", resources.getString(R.string.list));
            sectionVisible[6] = true;
            // The stored widget text size: resolveTextSize returns normalTextSize unless it equals
            // one of the resource sizes or indices it lists.
            float changedTextSize = resolveTextSize(widgetTextSize);
            CharSequence titleText = Html.fromHtml(widgetTitle);
            Spannable titleTextSpannable = new SpannableString(titleText);
            titleTextSpannable.setSpan(new AbsoluteSizeSpan((int) changedTextSize, true), 0, titleTextSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            remoteViews.setTextViewText(R.id.appTitle, titleTextSpannable);
            titleColor = ContextCompat.getColor(context, R.color.BLACK);
        }

        /**
         * Shows or hides the toggle from showHideButton, picks its eye icon from whether completed
         * actions are shown, and binds a PendingIntent for this widget.
         */
        private void updateShowCompletedToggle() {
            if (showHideButton) {
                remoteViews.setViewVisibility(R.id.showCompletedToggle, View.VISIBLE);
                sectionVisible[3] = true;
                // The icon reflects the current setting: visible when completed actions are shown,
                // which is the default.
                if (AppHelper.getBoolean(context, "ShowCompletedActionsKey", true)) {
                    remoteViews.setImageViewResource(R.id.showCompletedToggle, R.drawable.ic_visible_gray);
                } else {
                    remoteViews.setImageViewResource(R.id.showCompletedToggle, R.drawable.ic_invisibile_gray);
                }
            } else {
                remoteViews.setViewVisibility(R.id.showCompletedToggle, View.GONE);
                sectionVisible[3] = false;
            }
            // Built like the menu intent, with the widget id in the data URI, so the PendingIntent
            // is per widget.
            Intent showCompletedIntent = new Intent(context, WidgetProvider_res.class);
            showCompletedIntent.putExtra("appWidgetId", appWidgetId);
            showCompletedIntent.setData(Uri.parse(showCompletedIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent showCompletedPendingIntent = PendingIntent.getService(context, 0, showCompletedIntent, PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.showCompletedToggle, showCompletedPendingIntent);
        }

        // Keeps the first sections that fit the widget width and hides the rest.
        private void hideSections(boolean[] sectionFlags, int maxRemoteColumns, int width) {
            // Called with screenColumns as maxRemoteColumns and maxWidth in columns as width.
            // maxVisible is the number of flagged sections left as they are, counted in index
            // order; every later flagged section is set GONE. With screenColumns 4 the cut points are
            // 4/4 = 1, 4/2 = 2 and (4/4)*3 = 3, so any width of 3 columns or more keeps all seven.
            int maxVisible = 0;
            int visibleSections = 0;
            if (width < maxRemoteColumns / 4) {
                maxVisible = 0;
            } else if (width < maxRemoteColumns / 2) {
                maxVisible = 1;
            } else if (width < (maxRemoteColumns / 4) * 3) {
                maxVisible = 3;
            } else if (width >= (maxRemoteColumns / 4) * 3) {
                maxVisible = 7;
            }
            // Example with screenColumns 8 and a width of 3 columns: 3 is not below 8/4 = 2 but is
            // below 8/2 = 4, so maxVisible is 1; the first flagged section, e.g. the private
            // indicator, stays, and every later flagged one is set gone.
            for (int i = 0; i < sectionFlags.length; i++) {
                if (sectionFlags[i]) {
                    if (visibleSections < maxVisible) {
                        visibleSections++;
                    } else {
                        // A section becomes gone only when its flag is set, so sections already
                        // hidden by their own update methods take no slot in the count.
                        switch (i) {
                            case 0:
                                remoteViews.setViewVisibility(R.id.privateIndicator, View.GONE);
                                break;
                            case 1:
                                remoteViews.setViewVisibility(R.id.syncIcon, View.GONE);
                                break;
                            case 2:
                                remoteViews.setViewVisibility(R.id.undoButton, View.GONE);
                                break;
                            case 3:
                                remoteViews.setViewVisibility(R.id.showCompletedToggle, View.GONE);
                                break;
                            case 4:
                                remoteViews.setViewVisibility(R.id.countRemaining, View.GONE);
                                break;
                            case 6:
                                remoteViews.setViewVisibility(R.id.appTitle, View.GONE);
                                break;
                        }

                    }
                }
            }
        }

        /**
         * Shows the sync flipper only when sync is enabled: child 2 when there is no connection;
         * with a connection, child 3 when a sync starts and child 0 when it ends.
         */
        private void updateSyncFlipper() {
            boolean hasConnection = AppHelper.isConnected(HeaderService.this);
            if (syncEnabled && hasConnection) {
                remoteViews.setViewVisibility(R.id.syncFlipper, View.VISIBLE);
                // Update type 8 starts the flip once; syncFlipping prevents later passes from
                // resetting the child while it stays 8.
                if (!syncFlipping && updateType == 8) {
                    syncFlipping = true;
                    remoteViews.setDisplayedChild(R.id.syncFlipper, 3);
                } else if (syncFlipping && updateType == 9 || syncFlipping && updateType == 1) {
                    remoteViews.setDisplayedChild(R.id.syncFlipper, 0);
                    AppHelper.log(HeaderService.TAG, "position 0: " + remoteViews.getLayoutId());
                    syncFlipping = false;
                }
                sectionVisible[1] = true;
            } else if (syncEnabled) {
                remoteViews.setViewVisibility(R.id.syncFlipper, View.VISIBLE);
                remoteViews.setDisplayedChild(R.id.syncFlipper, 2);
            } else {
                remoteViews.setViewVisibility(R.id.syncFlipper, View.GONE);
                sectionVisible[1] = false;
            }
        }

        /**
         * The undo button shows when AppHelper reports a last click other than -1, which here
         * means there is something to undo.
         */
        private void updateUndoButton() {
            int lastClickId = AppHelper.getLastClickId(context, 0, 0);
            // -1 is the value that hides the button and clears section 2.
            if (lastClickId != -1) {
                remoteViews.setViewVisibility(R.id.undoButton, View.VISIBLE);
                sectionVisible[2] = true;
            } else {
                remoteViews.setViewVisibility(R.id.undoButton, View.GONE);
                sectionVisible[2] = false;
            }
            Intent actionIntent = new Intent(context, UndoLastClickService.class);
            actionIntent.putExtra("appWidgetId", appWidgetId);
            // As with the menu intent, the data URI carries the widget id, so each widget's undo
            // PendingIntent is separate.
            actionIntent.setData(Uri.parse(actionIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.undoButton, pendingIntent);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }

    }
}
