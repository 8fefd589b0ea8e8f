/*
 * Copies the special value of a SuperNoteEvent into the hosting fragment's draft flag through
 * setDraftFlag.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.SuperNoteEvent
import com.obnevio.supernote.note.SuperNoteFragment

class SuperNoteEventHandler: CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is SuperNoteEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent is SuperNoteEvent) {
            // The fragment is read into a local so the type check can smart-cast it; any other
            // fragment type leaves the flag unchanged.
            val fragment = context.fragment
            if (fragment is SuperNoteFragment) {
                fragment.setDraftFlag(ceEvent.special)
            }
        }
    }
}
