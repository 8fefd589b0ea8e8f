/*
 * Opens the block menu with the RELATED_NOTE option set when the editor reports a link menu event,
 * passing the event itself along with the options.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.menu.BlockMenuType

internal class LinkMenuEventHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is LinkMenuEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent is LinkMenuEvent && context.fragment is SuperNoteFragment) {
            // Only a SuperNoteFragment host gets the menu; a host of any other type, or a null
            // one, ignores the event.
            context.fragment.showBlockMenu(
                BlockMenuType.RELATED_NOTE.options,
                ceEvent
            )
        }
    }

}
