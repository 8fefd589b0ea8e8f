/*
 * Checks that a note link passed to ContractNoUiActivity opens a note stored locally. Setup resets
 * the locator's component and the activity tracker. The test signs in user 6213, inserts a note
 * row into that account's database, and marks the app as in front through the tracker's started
 * count. It then launches the screen with the link and polls until the screen is finishing and has
 * started an activity. The started intent must view note-l1 for the same account.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evernote.client.AbstractAccount;
import com.evernote.util.ActivityLifecycleTracker;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import app.bootstrap.BootstrapDeeplinkHandlerTest;

/** A note link handed on by the URI broker opens its note behind the no-UI screen, which then closes. */
@RunWith(RobolectricTestRunner.class)
public class ContractNoUiActivityTest {

    @Before
    public void setUp() throws Exception {
        // Both resets keep an earlier test's accounts and started-activity count from leaking into
        // this one.
        AppLocator.resetComponent();
        BootstrapDeeplinkHandlerTest.freshActivityTracker();
    }

    @Test
    public void aNoteLinkOpensTheLocalNoteAndCloses() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(6213);
        // The guid note-l1 and the user id 6213 used here are the ones the link path below
        // carries.
        ContentValues note = new ContentValues();
        note.put("guid", "note-l1");
        note.put("notebook_guid", "nb-1");
        note.put("title", "Linked");
        note.put("content_length", 0);
        note.put("content_hash", new byte[16]);
        note.put("created", 1000L);
        note.put("updated", 2000L);
        note.put("is_active", 1);
        note.put("usn", 0);
        note.put("cached", 1);
        note.put("dirty", 0);
        // insertOrThrow makes a rejected row fail the test here rather than later, at the lookup.
        account.getDatabase().getWritableDatabase().insertOrThrow("notes", null, note);

        // as URIBrokerActivity hands on a shard note link: the broker is still started while the
        // screen's task runs, so the app counts as in front (the task may run before the screen's own onStart)
        Field started = ActivityLifecycleTracker.class.getDeclaredField("startedCount");
        started.setAccessible(true);
        started.setInt(AppLocator.visibility(), 1);
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/shard/s1/nl/6213/note-l1/"));
        // Replacing the action keeps the https data URI passed to the constructor.
        link.setAction("com.obnevio.voicenote.action.OPEN_NOTE_LINK");
        link.setClass(app, ContractNoUiActivity.class);
        ContractNoUiActivity screen = Robolectric.buildActivity(ContractNoUiActivity.class, link).setup().get();
        // Each round sleeps 50 ms of real time and advances the main looper by 100 ms, up to 600
        // rounds. peek leaves the started intent in place for getNextStartedActivity to take.
        for (int i = 0; i < 600 && !(screen.isFinishing() && shadowOf(screen).peekNextStartedActivity() != null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.obnevio.voicenote.action.VIEW_NOTE", open.getAction());
        assertEquals("note-l1", open.getStringExtra("GUID"));
        // The account is read back from the started intent, so the note opens under the account
        // that owns it.
        assertEquals(6213, AppLocator.accountManager().getAccountFromIntent(open).getUserId());
        assertTrue(screen.isFinishing());
    }
}
