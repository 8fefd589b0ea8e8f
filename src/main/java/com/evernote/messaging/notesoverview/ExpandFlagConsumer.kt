/*
 * On each emitted event, flags the adapter so its next header bind animates the sort arrow.
 */
package com.evernote.messaging.notesoverview

import io.reactivex.functions.Consumer

internal class ExpandFlagConsumer(private val adapter: SharedWithMeAdapter) : Consumer<Unit> {
    override fun accept(t: Unit) {
        adapter.shouldAnimateArrow = true
    }
}
