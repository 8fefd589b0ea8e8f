/*
 * Checks the logging facade: a line reaches a planted tree only when that tree's isLoggable
 * accepts it, a tagged logger replaces the tag, and a logcat tree writes a prefixed tag with the
 * stack trace after the message. Planted trees are global state, so tearDown uproots them after
 * each test.
 */
package logging.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /**
     * Records each accepted line as "priority tag message" so whole strings can be compared, and
     * accepts INFO and above.
     */
    static class ListTree extends Tree {
        final List<String> lines = new ArrayList<>();

        @Override
        public boolean isLoggable(int priority, String tag) {
            return priority >= Log.INFO;
        }

        @Override
        protected void performLog(int priority, String tag, Throwable t, String message) {
            lines.add(priority + " " + tag + " " + message);
        }
    }

    @After
    public void tearDown() {
        Logger.uprootAll();
    }

    @Test
    public void linesReachPlantedTreesAboveTheirLevel() {
        // With no tree planted, nothing is loggable, not even ERROR.
        assertFalse(Logger.isLoggable(Log.ERROR, null));
        ListTree tree = new ListTree();
        Logger.plant(tree);
        assertTrue(Logger.isLoggable(Log.WARN, null));
        assertFalse(Logger.isLoggable(Log.DEBUG, null));

        Logger.log(Log.WARN, "T", null, "warned");
        Logger.d("dropped");
        Logger.tagged("Tagged").log(Log.ERROR, null, null, "failed");

        // Log.WARN is 5 and Log.ERROR is 6, which gives the leading numbers; the DEBUG line fails
        // isLoggable and never reaches the list.
        assertEquals(List.of("5 T warned", "6 Tagged failed"), tree.lines);
    }

    @Test
    public void logcatTreeWritesPrefixedTagAndStackTrace() {
        Logger.plant(new LogcatTree("app:"));
        Logger.e(new IllegalStateException("bad"), "failed");
        // the log is shared with every thread that earlier tests left running: this tree's line is found by its tag
        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("app:Logger");
        // Exactly one line with this tag is expected, so a second write by this tree would fail
        // here.
        assertEquals(1, lines.size());
        ShadowLog.LogItem item = lines.get(0);
        assertEquals("app:Logger", item.tag);
        assertEquals(Log.ERROR, item.type);
        // The message comes first, then a newline and the stack trace, whose first line is the
        // exception class and its message.
        assertTrue(item.msg.startsWith("failed\njava.lang.IllegalStateException: bad"));
    }
}
