/*
 * Checks that LogManager.setup plants a logger that writes the main process's lines to its file
 * and drops levels below those allowed for a public build. The trampoline scheduler runs the
 * writing work on the calling thread. getFlushedLogFiles then hands back the file per process, so
 * the test can read it right away.
 */
package com.evernote.android.log;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.evernote.android.arch.appstart.AppProcess;
import com.evernote.di.provides.ReleaseType;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;
import logging.core.Logger;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Removes every logger planted by setup, so later tests do not keep writing to this test's
     * file.
     */
    @After
    public void uproot() {
        Logger.uprootAll();
    }

    @Test
    public void setupWritesLinesOfAllowedLevelsToTheProcessLogFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(folder.getRoot(), "log_main.txt");
        Map<AppProcess, File> files = Collections.singletonMap(AppProcess.MAIN, file);
        LogManager manager = new LogManager(context, new LogHelper(AppProcess.MAIN, files), ReleaseType.PUBLIC,
                files, Schedulers.trampoline());

        manager.setup();
        Logger.log(android.util.Log.VERBOSE, "Test", null, "verbose line");
        Logger.log(android.util.Log.WARN, "Test", null, "warn line");
        File flushed = manager.getFlushedLogFiles().blockingGet().get(AppProcess.MAIN);

        String text = new String(Files.readAllBytes(flushed.toPath()), StandardCharsets.UTF_8);
        // The file text is passed as the failure message, so a failing run shows what was actually
        // written.
        assertTrue(text, text.contains("warn line"));
        assertTrue(text, !text.contains("verbose line"));
    }
}
