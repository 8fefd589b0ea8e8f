package com.evernote.ui.workspace.leave

import io.reactivex.functions.Function

internal object SecondSyncErrorMapper : Function<Throwable, Boolean> {

    override fun apply(t: Throwable): Boolean {
        if (p.a.b.a(6, null)) {
            p.a.b.d(6, null, null, "An error occurred during the second sync")
        }
        // A failed second sync still counts as success, since the leave call already finished.
        return true
    }
}
