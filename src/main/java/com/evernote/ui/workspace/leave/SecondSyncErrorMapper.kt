/*
 * Logs a failed or timed-out second sync and returns true, so the flow still reaches SUCCESS after
 * the leave call succeeded.
 */
package com.evernote.ui.workspace.leave

import io.reactivex.functions.Function
import logging.core.Logger

internal object SecondSyncErrorMapper : Function<Throwable, Boolean> {

    override fun apply(t: Throwable): Boolean {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "An error occurred during the second sync")
        }
        return true
    }
}
