/*
 * Logs a fixed message for any failure or timeout of the leave call, without the throwable itself.
 */
package com.evernote.ui.workspace.leave

import io.reactivex.functions.Consumer
import logging.core.Logger

internal object LeaveErrorLogger : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "An error occurred during leaving a space")
        }
    }
}
