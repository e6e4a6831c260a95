/*
 * Wraps a Logger so each entry carries a fixed tag and an optional prefix, and stamps each call
 * with the current time. Stack traces are appended to warnings, errors and debug messages that
 * carry a throwable. Only debug messages go through String.format, and they are skipped before
 * formatting when the delegate's minimum level is above DEBUG.
 */
package app.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * TaggedLogger 负责指定每个日志条目中显示的标签。
 */
public class TaggedLogger {

    private final Logger delegate;
    private final String tag;
    private final String prefix;

    /**
     * @param delegate 具体的日志实现
     * @param tag      该实例的标签
     */
    public TaggedLogger(Logger delegate, String tag) {
        this(delegate, tag, null);
    }

    /**
     * @param delegate 具体的日志实现
     * @param tag      该实例的标签
     * @param prefix   可选的日志消息前缀
     */
    public TaggedLogger(Logger delegate, String tag, String prefix) {
        this.delegate = delegate;
        this.tag = tag;
        this.prefix = prefix;
    }

    private long timestampMs() {
        return System.currentTimeMillis();
    }

    private static String stackTraceToString(Throwable throwable) {
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Formats only when arguments exist, so a literal percent sign passes unchanged without
     * arguments; with prefix "net", message "up" becomes "net - up".
     */
    private String buildMessage(String message, Object... arguments) {
        if (arguments.length > 0) {
            message = String.format(message, arguments);
        }
        return (prefix != null) ? prefix + " - " + message : message;
    }

    public void info(String message) {
        delegate.log(Logger.LogLevel.INFO, tag, buildMessage(message), timestampMs());
    }

    public void debug(String message, Object... arguments) {
        debugWithThrowable(message, null, arguments);
    }

    public void warn(String message, Throwable ex) {
        String fullMessage = buildMessage(message);
        if (ex != null) {
            fullMessage += "\n" + stackTraceToString(ex);
        }
        delegate.log(Logger.LogLevel.WARN, tag, fullMessage, timestampMs());
    }

    public void error(String message, Throwable ex) {
        // Unlike warn, ex must be non-null, since its stack trace is always appended.
        String fullMessage =
                buildMessage(message) + "\n" + stackTraceToString(ex);
        delegate.log(Logger.LogLevel.ERROR, tag, fullMessage, timestampMs());
    }

    public void warnPlain(String message) {
        warn(message, null);
    }

    public void debugWithThrowable(String message, Throwable ex, Object... arguments) {
        // Checking first avoids formatting and stack-trace work when the delegate's minimum level
        // is above DEBUG.
        if (!isDebugEnabled()) {
            return;
        }
        String fullMessage = buildMessage(message, arguments);

        if (ex != null) {
            fullMessage += "\n" + stackTraceToString(ex);
        }
        delegate.log(Logger.LogLevel.DEBUG, tag, fullMessage, timestampMs());
    }

    public boolean isDebugEnabled() {
        // True when the minimum level's ordinal is at or below DEBUG's; any tag filtering in the
        // delegate is not considered.
        return delegate.getMinLevel().ordinal() <= Logger.LogLevel.DEBUG.ordinal();
    }
}
