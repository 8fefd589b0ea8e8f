/*
 * Checks the upload failure dialog. The first test opens it for a note, an error code and a
 * parameter, clicks Send, and checks that the next started activity is the send-logs screen with
 * the same values as string extras. The second test checks that a duplicate dialog closes itself
 * and that destroying it keeps the shown state in place. Before resets both dialogs' static shown
 * flags so the tests do not affect each other.
 */
package com.evernote.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evernote.client.AbstractAccount;
import com.evernote.edam.error.EdamErrorCode;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The upload failure dialog: Send opens the data loss report screen for the same note and error. */
@RunWith(RobolectricTestRunner.class)
public class UpsyncFailureDialogActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
        // no failure dialog of an earlier test still counts as shown
        UpsyncFailureDialogActivity.isShowing = false;
        SendDataLossLogActivity.isShowing = false;
    }

    @Test
    public void sendOpensTheReportForTheNoteAndError() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4107);
        Intent intent = new UpsyncFailureDialogActivity.IntentBuilder()
                .setNoteGuid("note-1")
                .setErrorCode(EdamErrorCode.BAD_DATA_FORMAT)
                .setErrorParam("Note.content")
                .build(RuntimeEnvironment.getApplication());
        AppLocator.accountManager().putAccountToIntent(intent, account);
        UpsyncFailureDialogActivity dialog =
                Robolectric.buildActivity(UpsyncFailureDialogActivity.class, intent).setup().get();

        dialog.findViewById(R.id.positive_button).performClick();

        // getNextStartedActivity returns the intent that the click started, without running that
        // activity.
        Intent report = shadowOf(dialog).getNextStartedActivity();
        assertEquals(SendDataLossLogActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("note-1", report.getStringExtra("NOTE_GUID_EXTRA"));
        // The error code, set as an enum constant, arrives as its name string.
        assertEquals("BAD_DATA_FORMAT", report.getStringExtra("ERROR_CODE_EXTRA"));
        assertEquals("Note.content", report.getStringExtra("ERROR_PARAM_EXTRA"));
        // The dialog closes itself once it has started the report screen.
        assertTrue(dialog.isFinishing());
    }

    /** A second dialog closes itself, and once it is gone the shown one still keeps a third away. */
    @Test
    public void aDuplicateThatClosesLeavesTheShownDialogKeepingOthersAway() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4108);
        Intent intent = new UpsyncFailureDialogActivity.IntentBuilder().setNoteGuid("note-2")
                .setErrorCode(EdamErrorCode.BAD_DATA_FORMAT).build(RuntimeEnvironment.getApplication());
        AppLocator.accountManager().putAccountToIntent(intent, account);
        // The first dialog stays open, which marks a failure dialog as shown.
        assertFalse(Robolectric.buildActivity(UpsyncFailureDialogActivity.class, intent).setup().get().isFinishing());

        ActivityController<UpsyncFailureDialogActivity> duplicate =
                Robolectric.buildActivity(UpsyncFailureDialogActivity.class, intent).setup();
        // A second dialog built from the same intent finishes during setup.
        assertTrue(duplicate.get().isFinishing());
        // Taking the duplicate through pause, stop and destroy runs its teardown. The third dialog
        // still finishing shows that this teardown leaves the flag set by the first dialog.
        duplicate.pause().stop().destroy();

        assertTrue(Robolectric.buildActivity(UpsyncFailureDialogActivity.class, intent).setup().get().isFinishing());
    }
}
