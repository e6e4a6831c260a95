/*
 * Holds the widget's display switches. load fills them from the shared preferences store that
 * AppHelper reads, and fields without a key keep their initial values. getInstance returns a
 * fresh, loaded object on each call, so values are never shared or cached between callers.
 */
package app.action;

import android.content.Context;

import app.flutter.AppHelper;

/**
 * Widget display settings read from the preferences. Fields without a preference key keep the
 * values given here.
 */
public class DayStatus {

    public boolean showStrike;               // CompletedPreferencesKey
    public boolean hideOnceActions = false;  // no key
    public boolean useCustomColors;          // UseGlobalColorsKey
    public boolean itemColors;               // IndividualListColors
    public boolean showStatus = true;        // no key; the status column still needs HPKey or HPSKey
    public boolean showPriority;             // ShowPriorityKey
    public boolean multiline;                // MultiLineKey
    public float textSize;                   // WidgetTextSizeKey: size or step index 0..6
    public boolean hideBackgroundOffset = false; // no key
    public int dayOffState;                  // 1 while vacation mode is on and active
    public boolean percentAlertEnabled = true;   // no key

    // a new instance, already loaded
    public static DayStatus getInstance(Context context) {
        DayStatus dayStatus = new DayStatus();
        // Without this call every keyed field would be false or 0, not its preference default.
        dayStatus.load(context);
        return dayStatus;
    }

    /**
     * Each call reads every keyed field again, so calling it again picks up changed preferences.
     * Fields without a key are not touched.
     */
    public void load(Context context) {
        showStrike = AppHelper.getBoolean(context, "CompletedPreferencesKey", false);
        useCustomColors = AppHelper.getBoolean(context, "UseGlobalColorsKey", true);
        itemColors = AppHelper.getBoolean(context, "IndividualListColors", true);
        showPriority = AppHelper.getBoolean(context, "ShowPriorityKey", true);
        multiline = AppHelper.getBoolean(context, "MultiLineKey", false);
        // The default 3.0 applies only when the key is absent. A value stored under this key as
        // another type makes getFloat throw ClassCastException.
        textSize = AppHelper.getFloat(context, "WidgetTextSizeKey", 3.0f);
        // the same vacation test Action.isScheduledFor applies
        dayOffState = (AppHelper.getBoolean(context, "VacationEnabledKey", false)
                && AppHelper.getBoolean(context, "WeAreOnVacationKey", false)) ? 1 : 0;
    }
}
