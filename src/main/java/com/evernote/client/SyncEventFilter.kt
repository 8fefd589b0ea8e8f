/*
 * Keeps only finished sync events, whether done or failed, and drops all others.
 */
package com.evernote.client

import io.reactivex.functions.Predicate

internal class SyncEventFilter : Predicate<SyncEvent> {

    override fun test(result: SyncEvent): Boolean {
        // Any other event type yields false and is filtered out.
        return result is SyncEvent.SyncDone || result is SyncEvent.SyncError
    }

    companion object {
        @JvmField
        val INSTANCE = SyncEventFilter()
    }
}
