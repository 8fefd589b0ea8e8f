/*
 * Tests three logging trees. A priority filter wraps another tree, a caller-tag tree fills in a
 * missing tag from the calling class, and a file tree writes to disk on an RxJava scheduler.
 * Recorder captures each line as priority, tag and message, so results compare as strings. The
 * file test flushes and then closes before reading the file, so the lines are on disk when
 * checked.
 */
package com.evernote.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;
import logging.core.Tree;

public class LoggingTreesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Keeps what reaches it. */
    private static class Recorder extends Tree {
        final List<String> lines = new ArrayList<>();

        @Override
        protected void performLog(int priority, String tag, Throwable t, String message) {
            // The Throwable is left out, so only priority, tag and message can be checked.
            lines.add(priority + " " + tag + " " + message);
        }
    }

    @Test
    public void filterDropsLinesBelowItsPriority() {
        Recorder recorder = new Recorder();
        PriorityFilterTree filter = new PriorityFilterTree(Log.INFO, recorder);

        // DEBUG is below the INFO threshold and is dropped; WARN is above it and passes with tag
        // and message unchanged.
        filter.log(Log.DEBUG, "T", null, "debug");
        filter.log(Log.WARN, "T", null, "warn");

        assertEquals(1, recorder.lines.size());
        assertEquals(Log.WARN + " T warn", recorder.lines.get(0));
    }

    @Test
    public void callerTagNamesTheLoggingClassWhenNoTagIsGiven() {
        Recorder recorder = new Recorder();
        new CallerTagTree(recorder).log(Log.INFO, null, null, "hello");
        new CallerTagTree(recorder).log(Log.INFO, "Given", null, "hello");

        // The missing tag becomes the simple name of the class that called log, here this test
        // class; a given tag is kept as is.
        assertEquals(Log.INFO + " LoggingTreesTest hello", recorder.lines.get(0));
        assertEquals(Log.INFO + " Given hello", recorder.lines.get(1));
    }

    @Test
    public void fileTreeAppendsFormattedLinesToItsFile() throws Exception {
        // The logs subdirectory does not exist yet in the temporary folder, so writing succeeds
        // only if the tree creates it.
        File file = new File(folder.getRoot(), "logs/main.log");
        FileLoggingTree tree = new FileLoggingTree(file, Schedulers.single());

        tree.log(Log.ERROR, "Sync", new IllegalStateException("broken"), "sync failed");
        // blockingGet waits on the test thread until the flush has finished and the file is
        // returned.
        File flushed = tree.flushAndGetFile().blockingGet();
        tree.closeAsync().blockingAwait();

        assertEquals(file, flushed);
        String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // A line holds a one-letter level, the tag, the calling thread's name in braces and then
        // the message; the thread named is the caller's, not the scheduler's.
        assertTrue(content, content.contains(" E/Sync: {" + Thread.currentThread().getName() + "} - sync failed"));
        // The throwable is written as well, led by its class name and message.
        assertTrue(content, content.contains("java.lang.IllegalStateException: broken"));
    }
}
