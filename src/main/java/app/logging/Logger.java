/*
 * Declares a log sink: a call passes level, tag, message and millisecond timestamp; getMinLevel
 * reports the sink's lowest level.
 */
package app.logging;

/**
 * A log sink. Levels rise in severity by ordinal: DEBUG, INFO, WARN, ERROR.
 */
public interface Logger {

    enum LogLevel {
        DEBUG,
        INFO,
        WARN,
        ERROR
    }

    void log(LogLevel level, String tag, String message, long timestampMs);

    LogLevel getMinLevel();
}
