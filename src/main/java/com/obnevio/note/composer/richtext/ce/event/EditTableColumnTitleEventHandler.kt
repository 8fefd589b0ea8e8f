/*
 * Forwards an edit-table-column-title event to the hosting SuperNoteFragment, posting the call to
 * the main looper so it runs on the UI thread whatever thread handle is called from.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.os.Handler
import android.os.Looper
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.obnevio.supernote.note.SuperNoteFragment

internal class EditTableColumnTitleEventHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is EditTableColumnTitleEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent is EditTableColumnTitleEvent && context.fragment is SuperNoteFragment) {
            // The fragment has to be touched on the main thread
            Handler(Looper.getMainLooper()).post {
                context.fragment.onEditTableColumnTitle(ceEvent)
            }
        }
    }

}
