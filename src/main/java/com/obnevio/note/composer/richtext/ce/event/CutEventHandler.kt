/*
 * Reacts to a cut event from the editor by calling enableRteEditing on the hosting fragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CutEvent
import com.obnevio.supernote.note.SuperNoteFragment

class CutEventHandler: CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is CutEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent is CutEvent) {
            // Only a SuperNoteFragment host is affected; any other fragment type, or a null
            // fragment, makes the event a no-op.
            if(context.fragment is SuperNoteFragment) {
                context.fragment.enableRteEditing()
            }
        }
    }
}
