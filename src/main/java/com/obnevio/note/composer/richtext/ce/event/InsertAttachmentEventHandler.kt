/*
 * Answers an insert-attachment event by calling attachFile on the hosting fragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.InsertAttachmentEvent
import com.obnevio.supernote.note.SuperNoteFragment

internal class InsertAttachmentEventHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is InsertAttachmentEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        // Only a SuperNoteFragment host has attachFile called; any other host, or none, leaves the
        // event without effect.
        if (ceEvent is InsertAttachmentEvent && context.fragment is SuperNoteFragment) {
            context.fragment.attachFile()
        }
    }

}
