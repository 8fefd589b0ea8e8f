/*
 * Opens the bookmark block menu when the editor reports a bookmark event and the note screen is a
 * SuperNoteFragment; on any other fragment type the event is accepted but nothing is shown.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.CeEvent
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.menu.BlockMenuType

class BookmarkEventHandler: CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is BookmarkEvent

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent is BookmarkEvent && context.fragment is SuperNoteFragment) {
            // The bookmark options go to the menu together with the triggering event.
            context.fragment.showBlockMenu(BlockMenuType.BOOK_MARK.options, ceEvent)
        }
    }
}
