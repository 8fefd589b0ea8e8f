/*
 * Accepts OpenTaskEvent in canHandle, and handle matches it in a branch that performs no action,
 * so the event has no effect.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.OpenTaskEvent

class OpenTaskHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean {
        return ceEvent is OpenTaskEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        when (ceEvent) {
            is com.evernote.android.ce.event.OpenTaskEvent -> {
                // no need to do anything
            }
        }
    }
}
