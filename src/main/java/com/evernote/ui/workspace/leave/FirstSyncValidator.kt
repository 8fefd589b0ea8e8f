/*
 * Passes true through unchanged and throws IllegalStateException on false, failing the first-sync
 * stream.
 */
package com.evernote.ui.workspace.leave

import io.reactivex.functions.Function

internal object FirstSyncValidator : Function<Boolean, Boolean> {

    override fun apply(t: Boolean): Boolean {
        if (!t) throw IllegalStateException("The first sync failed")
        return t
    }
}
