/*
 * Runs on its own thread to add context about a note to a reported server error, then reports the
 * error. It builds a breadcrumb from the helper store's content class and a query for resource
 * MIME types. For a linked note with content class C and one PNG resource, the breadcrumb is
 * Note[isLinked=true,contentClass=C,resMimes[image/png,]]. The exception is then passed to
 * ErrorReporter, which is also called when gathering the details fails.
 */
package com.evernote.sync;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.breadcrumbs.BreadcrumbLog;
import com.evernote.client.AbstractAccount;
import com.evernote.provider.NoteQueries;
import com.evernote.sync.query.CursorConverter;
import com.evernote.util.ErrorReporter;

import java.util.List;

final class ResourceMimeReportThread extends Thread {

    final String noteGuid;
    final boolean isLinked;
    final AbstractAccount account;
    final AppFeedbackInfo exception;

    ResourceMimeReportThread(final String noteGuid, final boolean isLinked,
                             final AbstractAccount account, final AppFeedbackInfo exception) {
        super();
        this.noteGuid = noteGuid;
        this.isLinked = isLinked;
        this.account = account;
        this.exception = exception;
    }

    @Override
    public void run() {
        // Logs the note's content class and resource MIME types, then reports the exception
        try {
            // Without a note guid, no breadcrumb is logged and only the exception is reported.
            if (noteGuid != null) {
                StringBuilder contentClassAndResources = new StringBuilder();
                contentClassAndResources.append("Note[isLinked=").append(isLinked);
                contentClassAndResources.append(",contentClass=");

                contentClassAndResources.append(
                        account.getHelperStore().getContentClass(noteGuid, isLinked));

                // The MIME lookup has its own catch, so a failed query still leaves the breadcrumb
                // logged with the content class.
                try {
                    // Linked notes use the linked_resources table. The query selects the mime
                    // column of rows whose guid column equals noteGuid.
                    final NoteQueries.SqliteQuery query =
                            NoteQueries.newSqliteQuery(isLinked ? "linked_resources" : "resources")
                    .setProjection("mime")
                    .whereEquals("guid", noteGuid);
                    final List<String> mimeTypes = query.execute(account)
                            .toList(CursorConverter.STRING_CONVERTER);
                    // The resMimes part is added only when at least one type is found. Every type,
                    // the last one included, is followed by a comma.
                    if (mimeTypes != null && !mimeTypes.isEmpty()) {
                        contentClassAndResources.append(",resMimes[");
                        for (String mime : mimeTypes) {
                            contentClassAndResources.append(mime).append(",");
                        }
                        contentClassAndResources.append("]");
                    }
                } catch (Throwable e) {
                    SyncDataLossReporter.LOGGER.error("failed to fetch resource mimes", null);
                }

                // Closes the bracket opened by Note[ at the start.
                contentClassAndResources.append("]");
                BreadcrumbLog.logEvent(contentClassAndResources.toString());
            }

            // now re-report the original exception
            ErrorReporter.reportException(exception);

        } catch (Throwable reportThrow) {
            // Reached if building the breadcrumb throws outside the inner catch, so the exception
            // is still reported.
            SyncDataLossReporter.LOGGER.error("failed to report exception", null);
            ErrorReporter.reportException(exception);
        }
    }

}
