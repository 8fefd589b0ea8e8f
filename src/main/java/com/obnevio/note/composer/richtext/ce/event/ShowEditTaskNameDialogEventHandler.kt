/*
 * Claims ShowEditTaskNameDialogEvent for the router but performs no work when handling it.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ShowEditTaskNameDialogEvent
import com.obnevio.supernote.note.SuperNoteFragment

class ShowEditTaskNameDialogEventHandler: CeEventHandler {
    /**
     * Accepting the event means the router stops searching and caches this handler, so no later
     * handler in the list ever receives it.
     */
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is ShowEditTaskNameDialogEvent
    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent is ShowEditTaskNameDialogEvent && context.fragment is SuperNoteFragment) {
            // No action is taken for this event.
        }
    }
}
