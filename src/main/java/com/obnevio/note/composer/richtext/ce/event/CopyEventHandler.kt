/*
 * Reacts to a copy event from the editor by calling disableRteEditing on the hosting fragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CopyEvent
import com.obnevio.supernote.note.SuperNoteFragment

class CopyEventHandler: CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is CopyEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent is CopyEvent) {
            // Only a SuperNoteFragment host is affected; any other fragment type, or a null
            // fragment, makes the event a no-op.
            if(context.fragment is SuperNoteFragment) {
                context.fragment.disableRteEditing()
            }
        }
    }
}
