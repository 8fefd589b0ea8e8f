package com.evernote.ui.workspace.leave

import io.reactivex.functions.Consumer

/**
 * Logs at error level a failed or timed-out leave call.
 */
internal object LeaveErrorLogger : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        if (p.a.b.a(6, null)) {
            p.a.b.d(6, null, null, "An error occurred during leaving a space")
        }
    }
}
