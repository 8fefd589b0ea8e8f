/*
 * Checks the send-logs dialog of a note's data loss report. openReport records a report the way a
 * sync does and opens the dialog for it. send clicks Send and pumps the main looper until the
 * dialog finishes. doNotPrompt reads the report's flag, which decides whether the upload failure
 * dialog asks again. One test files the report through a locally run note service, one uses an
 * account with no service, and one checks that a closing duplicate dialog leaves in place the
 * shown state shared with the failure dialog.
 */
package com.evernote.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.client.BootstrapSession;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.EdamErrorCode;
import com.evernote.sync.query.Query;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.ui.landing.LandingActivityV7Test;
import com.evernote.ui.landing.LandingWithServiceTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Executors;

import service.LocalNoteService;

/**
 * The send-logs dialog of a note's data loss report: Send tries to file the report and closes; only a
 * filed report keeps the upload failure dialog from asking about the note again.
 */
@RunWith(RobolectricTestRunner.class)
public class SendDataLossLogActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
        // no failure dialog of an earlier test still counts as shown
        UpsyncFailureDialogActivity.isShowing = false;
        // Both flags are static, so each must be reset here or a value left by an earlier test
        // carries over.
        SendDataLossLogActivity.isShowing = false;
    }

    /** The columns that UpsyncFailureDialogActivity reads before it prompts. */
    private static int doNotPrompt(AbstractAccount account, String guid) throws Exception {
        try (Cursor cur = Query.forTable("data_loss_reports")
                .setProjection("error_code", "param", "do_not_prompt_user").setSelection("guid=?")
                .setSelectionArgs(guid).query(account.getDatabase().getWritableDatabase())) {
            // The row for the guid must exist, so a report that was never stored fails here
            // instead of reading as zero.
            assertTrue(cur.moveToFirst());
            return cur.getInt(cur.getColumnIndex("do_not_prompt_user"));
        }
    }

    /** Reports a data loss of note-1 for the account, as the sync does, and opens its send-logs dialog. */
    private static SendDataLossLogActivity openReport(AbstractAccount account) {
        AppFeedbackInfo error = new AppFeedbackInfo(EdamErrorCode.BAD_DATA_FORMAT);
        error.setParameter("Note.content");
        // The report is stored before the dialog opens, so doNotPrompt finds a row for note-1 from
        // the start.
        SyncDataLossReporter.reportDataLoss(account, "upsync", error, 0L, "note-1", false);
        android.content.Intent intent = new SendDataLossLogActivity.IntentBuilder().setNoteGuid("note-1")
                .setErrorCode("BAD_DATA_FORMAT").setErrorParam("Note.content")
                .build(RuntimeEnvironment.getApplication());
        AppLocator.accountManager().putAccountToIntent(intent, account);
        // setup takes the activity through create, start and resume, so its views are ready to be
        // clicked.
        return Robolectric.buildActivity(SendDataLossLogActivity.class, intent).setup().get();
    }

    /** Clicks Send and waits until the dialog closes. */
    private static void send(SendDataLossLogActivity dialog) throws InterruptedException {
        dialog.findViewById(R.id.positive_button).performClick();
        // The dialog may finish only after work posted to the main looper has run. So the loop
        // sleeps 50 ms and runs that work, up to 600 times (about 30 seconds), before the assert
        // decides.
        for (int i = 0; i < 600 && !dialog.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void sendFilesTheReportWithTheServiceAndTheNoteIsNotPromptedAgain() throws Exception {
        LocalNoteService service = LocalNoteService.start(0);
        try {
            LandingWithServiceTest.pointAppAt(service);
            // The bootstrap info is fetched on a single worker thread and waited for with get,
            // then handed to BootstrapProfileManager before sign-in.
            BootstrapProfileManager.getInstance().setBootstrapWrapper(Executors.newSingleThreadExecutor()
                    .submit(() -> new BootstrapSession(null, 0).getBootstrapInfo()).get());
            // The service files support tickets under the user id returned here.
            int user = service.getState().addUser("ana", "ana@example.com", "secret");
            AbstractAccount account = AppLocator.accountManager().getAccountFromIntent(LandingActivityV7Test.signIn("ana"));

            SendDataLossLogActivity dialog = openReport(account);

            // Send files the report with the account's service, then closes the dialog
            send(dialog);
            // The ticket title joins a fixed prefix, the error code and the error parameter given
            // in openReport.
            assertEquals(Collections.singletonList("Note Report - BAD_DATA_FORMAT Note.content"),
                    service.getState().getSupportTickets(user));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.logs_sent_successfully),
                    ShadowToast.getTextOfLatestToast());
            // A filed report sets do_not_prompt_user to 1, so the upload failure dialog will not
            // ask about note-1 again.
            assertEquals(1, doNotPrompt(account, "note-1"));
        } finally {
            service.stop();
        }
    }

    @Test
    public void sendThatFilesNothingLeavesTheNoteToBePromptedAgain() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4303);
        SendDataLossLogActivity dialog = openReport(account);
        // Before Send the flag is 0 and the button shows the Send label, so the checks after
        // sending show that nothing changed.
        assertEquals(0, doNotPrompt(account, "note-1"));
        assertEquals(dialog.getString(R.string.send),
                ((TextView) dialog.findViewById(R.id.positive_button)).getText().toString());

        // this account has no service to file the report with, so nothing is sent
        send(dialog);
        // Nothing was filed, so no toast was shown.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, doNotPrompt(account, "note-1"));
    }

    /** A second send-logs dialog closes itself, and once it is gone the shown one still keeps the upload failure dialog away. */
    @Test
    public void aDuplicateThatClosesLeavesTheShownDialogKeepingTheFailureDialogAway() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4304);
        android.content.Intent send = new SendDataLossLogActivity.IntentBuilder().setNoteGuid("note-2")
                .build(RuntimeEnvironment.getApplication());
        AppLocator.accountManager().putAccountToIntent(send, account);
        // The first dialog stays open, which marks a send-logs dialog as shown.
        assertFalse(Robolectric.buildActivity(SendDataLossLogActivity.class, send).setup().get().isFinishing());

        ActivityController<SendDataLossLogActivity> duplicate =
                Robolectric.buildActivity(SendDataLossLogActivity.class, send).setup();
        // The duplicate finishes during setup, because a send-logs dialog already counts as shown.
        assertTrue(duplicate.get().isFinishing());
        // Destroying the duplicate runs its full teardown. The upload failure dialog below must
        // still finish at once, which shows this teardown does not clear the state set by the
        // first dialog.
        duplicate.pause().stop().destroy();

        android.content.Intent upsync = new UpsyncFailureDialogActivity.IntentBuilder().setNoteGuid("note-2")
                .setErrorCode(EdamErrorCode.BAD_DATA_FORMAT).build(RuntimeEnvironment.getApplication());
        AppLocator.accountManager().putAccountToIntent(upsync, account);
        // While a send-logs dialog is shown, the upload failure dialog for the note closes itself.
        assertTrue(Robolectric.buildActivity(UpsyncFailureDialogActivity.class, upsync).setup().get().isFinishing());
    }
}
