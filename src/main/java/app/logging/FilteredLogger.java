/*
 * Logger that drops entries below a minimum level and, when a tag list is given, keeps entries at
 * DEBUG's ordinal or lower only for listed tags. Surviving entries go, unformatted, to the
 * matching Android Log call. The check, format and print steps are protected hooks a subclass can
 * override.
 */
package app.logging;

import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilteredLogger implements Logger {

    private final Logger.LogLevel minLevel;
    private final Set<String> tagFilter;

    public FilteredLogger(Logger.LogLevel minLevel, List<String> tags) {
        // A null list disables tag filtering, while an empty list drops every entry the tag check
        // covers.
        this.tagFilter = (tags != null) ? new HashSet<>(tags) : null;
        this.minLevel = minLevel;
    }

    @Override
    public void log(Logger.LogLevel level, String tag, String message,
             long timestampMs) {
        if (!isLoggable(level, tag)) return;

        String formatted = formatMessage(level, tag, message, timestampMs);

        switch (level) {
            case ERROR -> printError(tag, formatted);
            case WARN -> printWarn(tag, formatted);
            case INFO -> printInfo(tag, formatted);
            case DEBUG -> printDebug(tag, formatted);
            // Any other LogLevel constant that passes the filter throws here.
            default -> throw new RuntimeException("Should not reach here!");
        }
    }

    protected boolean isLoggable(Logger.LogLevel level, String tag) {
        // Levels compare by enum ordinal, so the LogLevel declaration order defines severity.
        if (level.ordinal() < minLevel.ordinal()) {
            return false;
        }
        // 过滤逻辑
        if (tagFilter != null && level.ordinal() <= Logger.LogLevel.DEBUG.ordinal()) {
            return tagFilter.contains(tag);
        }
        return true;
    }

    @Override
    public Logger.LogLevel getMinLevel() {
        return minLevel;
    }

    protected String formatMessage(Logger.LogLevel level, String tag, String message,
                                    long timestampMs) {
        // The Android log records the level, tag and time itself.
        return message;
    }

    protected void printError(String tag, String msg) {
        Log.e(tag, msg);
    }

    protected void printWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    protected void printInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    protected void printDebug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
