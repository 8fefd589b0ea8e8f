/*
 * Switches a SuperNoteFragment into smart-table mode when the editor activates a table.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.SmartTableActiveEvent
import com.obnevio.supernote.note.SuperNoteFragment

class SmartTableActiveEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is SmartTableActiveEvent
    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent is SmartTableActiveEvent && context.fragment is SuperNoteFragment) {
            // Passes the table position and statistic state from the event unchanged; other
            // fragment types ignore the event.
            context.fragment.enterSmartTableMode(ceEvent.pos, ceEvent.statisticState)
        }
    }
}
