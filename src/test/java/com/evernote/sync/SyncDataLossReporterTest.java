/*
 * Checks which upload errors SyncDataLossReporter stores as data loss reports, and that a note
 * keeps at most one report. reportedCodes reads the stored error codes for a note guid, and
 * serverError builds a server error about Note.content. The single test reports two content errors
 * for one note and a permission error for another. It then deletes the first note's report.
 */
package com.evernote.sync;

import static org.junit.Assert.assertEquals;

import com.evernote.client.AbstractAccount;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.EdamErrorCode;
import com.evernote.provider.NoteQueries;
import com.evernote.sync.query.CursorConverter;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A server error on a note's upload is kept as one data loss report per note, which the failure dialogs read. */
@RunWith(RobolectricTestRunner.class)
public class SyncDataLossReporterTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    /**
     * One element per stored row, so the list size shows how many reports the note has, and an
     * empty list shows it has none.
     */
    private static List<Integer> reportedCodes(AbstractAccount account, String guid) {
        return NoteQueries.newSqliteQuery("data_loss_reports").setProjection("error_code")
                .whereEquals("guid", guid).execute(account).toList(CursorConverter.INTEGER_CONVERTER);
    }

    private static AppFeedbackInfo serverError(EdamErrorCode code) {
        AppFeedbackInfo error = new AppFeedbackInfo(code);
        // Each error built here names Note.content, so only the error code differs between calls.
        error.setParameter("Note.content");
        return error;
    }

    @Test
    public void contentErrorsAreReportedOncePerNoteAndOthersNot() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4302);

        SyncDataLossReporter.reportDataLoss(account, "upsync", serverError(EdamErrorCode.BAD_DATA_FORMAT), 0L, "note-1", false);
        SyncDataLossReporter.reportDataLoss(account, "upsync", serverError(EdamErrorCode.ENML_VALIDATION), 0L, "note-1", false);
        // the second error updates the note's row instead of adding one
        assertEquals(Collections.singletonList(EdamErrorCode.ENML_VALIDATION.getValue()), reportedCodes(account, "note-1"));

        // an error that is not about the note's content stores nothing
        SyncDataLossReporter.reportDataLoss(account, "upsync", serverError(EdamErrorCode.PERMISSION_DENIED), 0L, "note-2", false);
        // Arrays.asList with no arguments is an empty list, the expected result for a guid with no
        // rows.
        assertEquals(Arrays.<Integer>asList(), reportedCodes(account, "note-2"));

        SyncDataLossReporter.deleteReport(account, "note-1");
        // After deleteReport, the note has no rows left.
        assertEquals(Arrays.<Integer>asList(), reportedCodes(account, "note-1"));
    }
}
