/*
 * Logs a fixed message when the first sync fails, skipping CancellationException, which signals
 * that a LeaveRequest event ended the sync rather than a failure.
 */
package com.evernote.ui.workspace.leave

import io.reactivex.functions.Consumer
import java.util.concurrent.CancellationException
import logging.core.Logger

internal object FirstSyncErrorLogger : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        if (t !is CancellationException) {
            // Priority 6 is the error level.
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "An error occurred during the first sync")
            }
        }
    }
}
