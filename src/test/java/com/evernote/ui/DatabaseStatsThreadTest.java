/*
 * Tests for the debug preference screen. Each test either signs an account in and opens its
 * database, or builds the screen while signed out. It then calls a click or change listener
 * directly, as a tap would. The listener's work finishes off the test thread, so each test polls
 * with short sleeps, and runs the main looper where a toast is expected. The poll stops once a
 * toast shows or the expected file is fully written. A fresh locator component before each test
 * keeps one test's accounts out of the next.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.client.ServiceQueues;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The test screen's "show account size" entry tells the size of the account's database. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseStatsThreadTest {

    @Before
    public void freshComponent() {
        // Gives each test a new component, so an account created by an earlier test is not still
        // registered here.
        AppLocator.resetComponent();
    }

    @Test
    public void showAccountSizeToastsTheDatabaseFileSize() throws Exception {
        AccountManager manager = AppLocator.accountManager();
        AbstractAccount account = manager.createAccount(4402);
        account.getSessionInfo().setUsername("user4402", true);
        manager.registerAccount(account, manager.buildAccountAuth(account));
        // Asking for the writable database opens it, so the path names a file that exists on disk.
        File dbFile = new File(account.getDatabase().getWritableDatabase().getPath());
        // An empty file would make the size check below pass with a meaningless zero.
        assertTrue(dbFile.length() > 0);

        TestPreferenceActivity activity = Robolectric.buildActivity(TestPreferenceActivity.class).setup().get();
        Preference entry = new Preference(activity);
        entry.setKey("show_account_size");
        // The listener returns true when it has handled the entry.
        assertTrue(new TestPreferenceClickListener(activity).onPreferenceClick(entry));

        // Up to 600 rounds of 50 ms, about 30 s in all. Each round runs the main looper's pending
        // tasks, because that is where the toast is posted. The loop ends at the first toast.
        for (int i = 0; i < 600 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The toast carries the file length in bytes; for a 4096-byte file it reads "Account.Size
        // is 4096. Check logs for details.".
        assertEquals("Account.Size is " + dbFile.length() + ". Check logs for details.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportDatabaseCopiesTheAccountsDatabaseToTheAppsExternalFolder() throws Exception {
        AccountManager manager = AppLocator.accountManager();
        AbstractAccount account = manager.createAccount(4403);
        account.getSessionInfo().setUsername("user4403", true);
        manager.registerAccount(account, manager.buildAccountAuth(account));
        File dbFile = new File(account.getDatabase().getWritableDatabase().getPath());

        TestPreferenceActivity activity = Robolectric.buildActivity(TestPreferenceActivity.class).setup().get();
        Preference entry = new Preference(activity);
        entry.setKey("export_database");
        assertTrue(new TestPreferenceClickListener(activity).onPreferenceClick(entry));

        File folder = activity.getExternalFilesDir(null);
        File[] copies = null;
        // Up to 1500 rounds of 20 ms, about 30 s. The loop keeps going while no copy exists or the
        // first copy is still shorter than the source, because a copy that is still being written
        // is only part of the file.
        for (int i = 0; i < 1500 && (copies == null || copies.length == 0 || copies[0].length() < dbFile.length()); i++) {
            Thread.sleep(20);
            copies = folder.listFiles((dir, name) -> name.startsWith("EvernoteDatabase_") && name.endsWith(".sqlite"));
        }
        // Exactly one file matches the name filter, so the export made a single copy.
        assertEquals(1, copies.length);
        assertEquals(dbFile.length(), copies[0].length());
    }

    @Test
    public void choosingAnotherServiceWritesItsBootstrapFileAndRefetchesItsInfo() throws Exception {
        ServiceQueues.forgetEarlierPrograms();
        // signed out, as on the landing screen that opens the test screen: the server choice shows
        TestPreferenceActivity activity = Robolectric.buildActivity(TestPreferenceActivity.class).setup().get();
        Preference servers = activity.findPreference("USE_DIFFERENT_SERVICE");
        // Calling the change listener directly with the new value stands for a pick in the list.
        // True means the change is accepted.
        assertTrue(servers.getOnPreferenceChangeListener().onPreferenceChange(servers, "3"));

        // the change is handled 200 ms later, the service switch then runs off the main thread
        for (int i = 0; i < 1500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            // Each round moves the main looper's clock 50 ms on, so the task delayed by 200 ms
            // runs after about four rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        String saved = new String(Files.readAllBytes(TestPreferenceActivity.getBootstrapFile(activity).toPath()), StandardCharsets.UTF_8);
        // The file's contents are the assertion message, so a failure shows what was actually
        // written.
        assertTrue(saved, saved.contains("\"china\":\"https://stage.china-server.example\""));
        assertEquals("Service changed; fetching its bootstrap info", ShadowToast.getTextOfLatestToast());
    }
}
