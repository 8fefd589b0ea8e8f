/*
 * Checks the background move of an account's files from a directory outside the app into the app's
 * files directory. Each test signs in a user, points the session's database path at a temporary
 * directory and marks the migration accepted. The first test sends the foreground and background
 * signals and runs the job that this plans. The second calls the move directly and brings the app
 * to the front from a status listener once the status reaches moving. Both then read the migration
 * status, and the first also reads the copied file back.
 */
package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/** The move of an account's files to internal storage, once the user accepted it and left the app. */
@RunWith(RobolectricTestRunner.class)
public class StorageMigrationJobTest {

    /**
     * Runs before each test, so each test starts from a fresh app component and fresh service
     * queues instead of whatever an earlier test in the JVM left.
     */
    @Before
    public void setUp() throws Exception {
        AppLocator.resetComponent();
        ServiceQueues.forgetEarlierPrograms();
    }

    @Test
    public void anAcceptedMoveRunsInTheBackgroundAndCopiesTheFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5701);
        // The user's directory is named after the user id inside a new temporary directory, and
        // the test expects the same relative path, user5701, under the app's files directory.
        File external = new File(Files.createTempDirectory("sd").toFile(), "user5701");
        assertTrue(new File(external, "notes").mkdirs());
        try (FileWriter writer = new FileWriter(new File(external, "notes/n1.enml"))) {
            writer.write("<en-note>hi</en-note>");
        }
        // Pointing the session's database path at the temporary directory makes it the source of
        // the move, as the assertion on the files directory below shows.
        account.getSessionInfo().setDbPath(external.getPath());
        // updateStatus takes the current status, read back with getMigrationStatus, as its first
        // argument and accepted as the new one.
        StorageMigrationJob.updateStatus(StorageMigrationJob.getMigrationStatus(),
                StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_ACCEPTED);

        // as the activity tracker tells it: the app comes to the front, then leaves it
        StorageMigrationJob.onAppForegrounded();
        StorageMigrationJob.onAppBackgrounded();
        // next() throws if the background signal planned no job under this tag, so a missing job
        // fails the test here; only the first planned job is run.
        JobRequest planned = JobManager.instance().getAllJobRequestsForTag("StorageMigrationJob").iterator().next();
        assertEquals(Job.Result.SUCCESS, JobManager.instance().runJob(planned.getJobId()));

        assertEquals(StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_SUCCESS, StorageMigrationJob.getMigrationStatus());
        File moved = new File(app.getFilesDir(), "user5701/notes/n1.enml");
        // Reads the copied file as UTF-8 and compares it with the text written above, so a move
        // that made the file but lost its bytes also fails.
        assertEquals("<en-note>hi</en-note>", new String(Files.readAllBytes(moved.toPath()), "UTF-8"));
    }

    @Test
    public void aMoveThatTheUserComesBackToWhileItCopiesEndsInSuccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5702);
        File external = new File(Files.createTempDirectory("sd").toFile(), "user5702");
        assertTrue(new File(external, "notes").mkdirs());
        account.getSessionInfo().setDbPath(external.getPath());
        StorageMigrationJob.updateStatus(StorageMigrationJob.getMigrationStatus(),
                StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_ACCEPTED);

        // the user brings the app to the front as the copying starts
        StorageMigrationJob.MigrationStatusListener comesBack = (oldStatus, newStatus) -> {
            // The listener sees every status change; only the change to moving triggers the
            // foreground signal, which acts as a user coming back while the copy runs.
            if (newStatus == StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_MOVING) {
                StorageMigrationJob.onAppForegrounded();
            }
        };
        StorageMigrationJob.addStatusListener(comesBack);
        try {
            // move is called on this thread rather than through a planned job, so the listener
            // runs inside this call.
            StorageMigrationJob.move(app, account);
        } finally {
            // The listener is removed and the background signal sent even if move throws, so no
            // listener or foreground state is left for the next test.
            StorageMigrationJob.removeStatusListener(comesBack);
            StorageMigrationJob.onAppBackgrounded();
        }

        // Coming back during the copy must not turn the move into a failure or leave it stuck at
        // moving.
        assertEquals(StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_SUCCESS, StorageMigrationJob.getMigrationStatus());
    }
}
