/*
 * Answers every tick from one sync event fixed at construction.
 */
package com.evernote.client

import io.reactivex.functions.Function

internal class UnsyncedCheckMapper(private val syncEvent: SyncEvent?) : Function<Long, Boolean> {

    override fun apply(tick: Long): Boolean {
        // A null event, another event type, or an unsuccessful SyncDone all give false.
        val event = syncEvent
        return event is SyncEvent.SyncDone && event.success
    }
}
