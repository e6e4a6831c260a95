/*
 * Checks FilteredLogger through TaggedLogger. Entries below the set level are dropped. At DEBUG
 * level, debug entries pass only for tags in the given list, while other levels pass for every
 * tag.
 */
package app.logging;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilteredLoggerTest {

    // What reached the Android log under the tags a and b, as "type tag msg".
    private static List<String> written() {
        // ShadowLog keeps every entry written in the test process, so only tags a and b are kept;
        // type is the numeric Log priority.
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("a") || item.tag.equals("b")) lines.add(item.type + " " + item.tag + " " + item.msg);
        }
        return lines;
    }

    @Test
    public void entriesPassByLevelAndDebugByTag() {
        // WARN and up: info is dropped, debug is off and not even formatted ("%d" alone would throw).
        TaggedLogger warn = new TaggedLogger(new FilteredLogger(Logger.LogLevel.WARN, null), "a");
        warn.debug("%d rows");
        warn.info("started");
        warn.warnPlain("slow");
        warn.error("failed", new IllegalStateException("boom"));
        assertEquals(2, written().size());
        assertEquals(Log.WARN + " a slow", written().get(0));
        // Error entries append the throwable's trace after a newline; splitting at the first frame
        // keeps only the message and the exception line.
        assertEquals(Log.ERROR + " a failed\njava.lang.IllegalStateException: boom", written().get(1).split("\n\tat")[0]);

        // DEBUG with a tag list: debug entries only for listed tags, the others for every tag.
        ShadowLog.clear();
        FilteredLogger debug = new FilteredLogger(Logger.LogLevel.DEBUG, List.of("a"));
        // A second tag is written after the first as "net - ", and the remaining arguments fill
        // the format string.
        new TaggedLogger(debug, "a", "net").debug("%d of %s", 3, "rows");
        new TaggedLogger(debug, "b").debug("hidden");
        new TaggedLogger(debug, "b").info("shown");
        assertEquals(List.of(Log.DEBUG + " a net - 3 of rows", Log.INFO + " b shown"), written());
    }
}
