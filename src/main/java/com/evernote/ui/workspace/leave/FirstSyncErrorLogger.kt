package com.evernote.ui.workspace.leave

import io.reactivex.functions.Consumer
import java.util.concurrent.CancellationException

internal object FirstSyncErrorLogger : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        // Cancellation is expected on user cancel and is not logged.
        if (t !is CancellationException) {
            // Priority 6 is the error level.
            if (p.a.b.a(6, null)) {
                p.a.b.d(6, null, null, "An error occurred during the first sync")
            }
        }
    }
}
