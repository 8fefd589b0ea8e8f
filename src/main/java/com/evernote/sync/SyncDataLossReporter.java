/*
 * Records server errors about note content. For a fixed set of error codes, it keeps one
 * data_loss_reports row per note guid, marks the note dirty, logs a breadcrumb and hands the
 * exception to a ResourceMimeReportThread for reporting. deleteReport removes a note's rows again.
 * UpsyncFailureDialogActivity reads these rows to decide whether to prompt the user.
 */
package com.evernote.sync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.EdamErrorCode;
import com.evernote.breadcrumbs.BreadcrumbLog;
import com.evernote.client.AbstractAccount;
import com.evernote.provider.ContentWriter;
import com.evernote.provider.NoteQueries;
import com.evernote.logging.tagged.TaggedLogger;

public class SyncDataLossReporter {

    /**
     * Also used by ResourceMimeReportThread in this package.
     */
    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(SyncDataLossReporter.class);

    /**
     * Deletes every data_loss_reports row whose guid matches.
     */
    public static void deleteReport(@NonNull final AbstractAccount account, final String noteGuid) {
        final ContentWriter writer = ContentWriter.create(account);
        writer.table("data_loss_reports");
        writer.where("guid=?", new String[] { noteGuid});
        writer.delete();
    }

    public static void reportServerError(@NonNull final AbstractAccount account, final String what,
                                         final AppFeedbackInfo exception, final long noteUpdated) {
        // With no note guid, no row is stored and nothing is marked dirty; the error is only
        // logged and reported.
        reportDataLoss(account, what, exception, noteUpdated, null, false);
    }

    /**
     * Logs content-related server errors and stores a data loss report for the note, if one is given.
     */
    public static void reportDataLoss(@NonNull final AbstractAccount account, final String what,
                                      final AppFeedbackInfo exception, final long noteUpdated,
                                      @Nullable String noteGuid, boolean isLinked) {
        // Any throwable, including one from a null exception, is logged here instead of reaching
        // the caller.
        try {
            final EdamErrorCode errorCode = exception.getErrorCode();
            final String param = exception.getParameter();

            // only these error codes are reported
            if (errorCode == EdamErrorCode.BAD_DATA_FORMAT || errorCode == EdamErrorCode.DATA_CONFLICT ||
                    errorCode == EdamErrorCode.LIMIT_REACHED || errorCode == EdamErrorCode.DATA_REQUIRED ||
                    errorCode == EdamErrorCode.ENML_VALIDATION) {

                if (noteGuid != null) {
                    upsertReport(account, errorCode, param, noteGuid);
                    account.getHelperStore().markNoteDirty(noteGuid, isLinked, 64, 0);
                }

                // For example, what "upsync" with DATA_CONFLICT, parameter P and noteUpdated 0
                // logs "upsync:: server error = DATA_CONFLICT, P note updated = 0 isLinked =
                // false".
                BreadcrumbLog.logEvent(what + ":: server error = " + errorCode + ", " + param + " note updated = " +
                        noteUpdated + " isLinked = " + isLinked);

                (new ResourceMimeReportThread(noteGuid, isLinked, account, exception)).start();
            }
        } catch (Throwable throwable) {
            LOGGER.error("failed logging exception", throwable);
        }
    }

    /**
     * Sets the error code and parameter first. It then either updates the existing rows for the
     * guid or inserts a new row that also carries the guid, so a later error replaces the earlier
     * one for that note.
     */
    private static void upsertReport(@NonNull final AbstractAccount account, final EdamErrorCode errorCode,
                                     final String param, final String noteGuid) {
        final ContentWriter writer = ContentWriter.create(account);
        writer.table("data_loss_reports");
        // Stored by numeric value, which UpsyncFailureDialogActivity turns back into the enum with
        // findByValue.
        writer.putInt("error_code", errorCode.getValue());
        writer.putString("param", param);

        // Any count above zero selects the update path.
        final boolean hasReportedForNote = NoteQueries.newSqliteQuery("data_loss_reports")
                .setProjection("guid").whereEquals("guid", noteGuid).execute(account).count() > 0;

        if (hasReportedForNote) {
            writer.where("guid=?", new String[] { noteGuid });
            writer.updateOrLog();
        } else {
            writer.putString("guid", noteGuid);
            writer.insertOrLog();
        }
    }
}
