/*
 * Reports that it can handle SelectTimeEvent, and handle selects that type with a when expression
 * on the event.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.SelectTimeEvent

class SelectTimeHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean {
        return ceEvent is SelectTimeEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        when (ceEvent) {
            is SelectTimeEvent -> {
                TODO("Not yet implemented")
            }
        }
    }
}
