/*
 * Passes the hash carried by a fetch-resource-state event to the hosting fragment's
 * fetchResourceState.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.FetchResourceStateEvent
import com.obnevio.supernote.note.SuperNoteFragment

internal class FetchResourceStateEventHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is FetchResourceStateEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        // Both checks must hold: an event of another type, or a host that is not a
        // SuperNoteFragment, is dropped without any call.
        if (ceEvent is FetchResourceStateEvent && context.fragment is SuperNoteFragment) {
            context.fragment.fetchResourceState(ceEvent.hash)
        }
    }

}
