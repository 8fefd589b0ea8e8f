/*
 * Passes the hash carried by a download-resource event to the hosting fragment's downloadResource.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.DownloadResourceEvent
import com.obnevio.supernote.note.SuperNoteFragment

internal class DownloadResourceEventHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is DownloadResourceEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        // Both checks must hold: an event of another type, or a host that is not a
        // SuperNoteFragment, is dropped without any call.
        if (ceEvent is DownloadResourceEvent && context.fragment is SuperNoteFragment) {
            context.fragment.downloadResource(ceEvent.hash)
        }
    }

}
