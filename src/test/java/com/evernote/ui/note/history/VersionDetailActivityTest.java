/*
 * Robolectric tests that open one note version the way the version list does, then check four
 * things: the version handed back when restored, the title read for a note in a shared notebook,
 * the actions sheet surviving a recreated screen, and the quota paywall on save. Each test signs
 * in an account after the component reset. open builds the launch intent with
 * VersionDetailFragment.createIntent, starts VersionDetailActivity and finds its detail fragment
 * with findDetail. choose opens the actions sheet through the restore_version menu item and clicks
 * one of its buttons. The main looper is idled after each UI step so that posted work runs before
 * the asserts.
 */
package com.evernote.ui.note.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.note.bean.NoteVersion;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * One version of a note, opened from the version list: its actions give it back to the list to be
 * restored, and saving it as a note stops at the paywall when the account's uploads are used up.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionDetailActivityTest {

    /**
     * Kept only so the recreate test can rebuild the same activity; the shared-title test builds
     * its screen without it.
     */
    private ActivityController<VersionDetailActivity> controller;
    /**
     * Replaced after a recreate, because the rebuilt activity is a new object.
     */
    private VersionDetailActivity screen;
    /**
     * Reassigned by findDetail after every creation, since a recreated screen holds a new fragment
     * instance.
     */
    private VersionDetailFragment detail;

    @Before
    public void freshComponent() {
        // Runs before every test, so each one signs in on a freshly reset AppLocator component.
        AppLocator.resetComponent();
    }

    /** Opens the version as the version list does (HistoryListFragment.onVersionSelected). */
    private void open(AbstractAccount account) {
        // A version with a fixed timestamp and an empty JSON snapshot; the restore test checks
        // this exact timestamp to prove the same version came back.
        NoteVersion version = new NoteVersion();
        version.setTs(1700000000000L);
        version.setSnapshot("{}");
        // createIntent needs an activity context to build the intent, and a bare set-up Activity
        // is enough.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = VersionDetailFragment.createIntent(list, "note-guid-2", version);
        // setup drives create, start and resume, so the detail fragment is attached and has a view
        // before the asserts.
        controller = Robolectric.buildActivity(VersionDetailActivity.class, intent).setup();
        screen = controller.get();
        findDetail();
        // A non-empty version_time text shows the version's timestamp reached the screen.
        assertFalse(((TextView) screen.findViewById(R.id.version_time)).getText().toString().isEmpty());
    }

    private void findDetail() {
        // Cleared first, so a fragment found before a recreate cannot satisfy the assertNotNull
        // below.
        detail = null;
        // Every attached fragment is scanned; if more than one matched, the last one would win.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VersionDetailFragment) {
                detail = (VersionDetailFragment) fragment;
            }
        }
        assertNotNull(detail);
    }

    /** The version's actions (its menu item), then one of them. */
    private void choose(int action) {
        // The restore_version menu item only opens the actions sheet; the sheet lands in the
        // detail's child fragment manager under the tag "version_detail" once the looper runs the
        // transaction.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.restore_version));
        shadowOf(Looper.getMainLooper()).idle();
        VersionDetailBottomDialog actions = (VersionDetailBottomDialog)
                detail.getChildFragmentManager().findFragmentByTag("version_detail");
        assertNotNull(actions);
        // requireView throws if the sheet has no view yet, which would fail the test before the
        // click.
        actions.requireView().findViewById(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void restoringTheVersionHandsItBackToTheList() {
        open(AccountInfoPreferenceFragmentTest.signIn(5831));

        choose(R.id.restoreToNote);

        // The result must be RESULT_OK, and its NOTE_VERSION extra must deserialize to a version
        // with the original timestamp.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        NoteVersion back = (NoteVersion) shadowOf(screen).getResultIntent().getSerializableExtra("NOTE_VERSION");
        assertEquals(1700000000000L, back.getTs());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aVersionOfANoteInASharedNotebookShowsTheNotesTitle() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5834);
        // A row written straight into linked_notes under the guid the intent names, so the title
        // below has to be found through the linked-notes table.
        ContentValues note = new ContentValues();
        note.put("guid", "note-guid-3");
        note.put("notebook_guid", "nb-3");
        note.put("linked_notebook_guid", "linked-nb-3");
        note.put("title", "Shared plan");
        note.put("content_length", 0);
        note.put("content_hash", new byte[16]);
        note.put("created", 1000L);
        note.put("updated", 2000L);
        note.put("is_active", 1);
        note.put("usn", 0);
        note.put("cached", 1);
        note.put("dirty", 0);
        // insertOrThrow turns a rejected insert into an exception, rather than the -1 that insert
        // would return.
        account.getDatabase().getWritableDatabase().insertOrThrow("linked_notes", null, note);
        NoteVersion version = new NoteVersion();
        version.setTs(1700000000000L);
        version.setSnapshot("{}");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();

        screen = Robolectric.buildActivity(VersionDetailActivity.class,
                VersionDetailFragment.createIntent(list, "note-guid-3", version)).setup().get();

        findDetail();
        // getNoteTitle is static and reads the title through the given fragment.
        assertEquals("Shared plan", VersionDetailFragment.getNoteTitle(detail));
    }

    @Test
    public void restoringTheVersionAfterTheScreenTurnsHandsItBackToTheList() {
        open(AccountInfoPreferenceFragmentTest.signIn(5833));
        // The actions sheet is opened before the recreate, so it has to be restored with the
        // screen rather than opened again.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.restore_version));
        shadowOf(Looper.getMainLooper()).idle();

        // the system makes the screen, the version and its open actions anew
        screen = controller.recreate().get();
        findDetail();
        VersionDetailBottomDialog actions = (VersionDetailBottomDialog)
                detail.getChildFragmentManager().findFragmentByTag("version_detail");
        assertNotNull(actions);
        actions.requireView().findViewById(R.id.restoreToNote).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savingAsANoteStopsAtThePaywallWhenTheUploadsAreUsedUp() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5832);
        // With a limit of 1000 and 1001 bytes uploaded, the account is one byte over its upload
        // limit.
        account.info().setUploadLimit(1000L, true);
        account.info().setUploadedBytes(1001L);
        open(account);

        choose(R.id.saveToNote);
        // the version is read off the main thread, then checked on it
        String paywall = screen.getString(R.string.quota_reached_title);
        AlertDialog shown = null;
        // Polls for up to 30 seconds in 20 ms steps, idling the main looper each round so the
        // check posted back from the background read can run; the loop stops once the paywall
        // dialog is showing.
        for (long end = System.currentTimeMillis() + 30000; shown == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest.isShowing() && paywall.equals(String.valueOf(shadowOf(latest).getTitle()))) {
                shown = latest;
            }
        }
        assertNotNull(shown);
        // no note was made
        assertNull(ShadowToast.getLatestToast());
        // Unlike the restore path, the screen stays open.
        assertFalse(screen.isFinishing());
    }
}
