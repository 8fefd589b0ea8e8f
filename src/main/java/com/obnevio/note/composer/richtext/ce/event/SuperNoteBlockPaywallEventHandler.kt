/*
 * Shows a paywall on the SuperNoteFragment when the editor reports a block event of this kind.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.SuperNoteBlockPaywallEvent
import com.obnevio.supernote.note.SuperNoteFragment

class SuperNoteBlockPaywallEventHandler: CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is SuperNoteBlockPaywallEvent

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent is SuperNoteBlockPaywallEvent && context.fragment is SuperNoteFragment) {
            // The event's code is forwarded unchanged; other fragment types ignore the event.
            context.fragment.showPaywall(ceEvent.code)
        }
    }
}
