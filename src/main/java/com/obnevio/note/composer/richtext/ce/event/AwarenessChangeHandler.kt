/*
 * Logs the size of an AwarenessChangeEvent's user list and passes the list to a
 * SuperNoteFragment's onAwarenessChange.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.AwarenessChangeEvent
import com.evernote.android.ce.event.CeEvent
import com.obnevio.supernote.note.SuperNoteFragment
import logging.core.Logger

class AwarenessChangeHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean {
        return ceEvent is AwarenessChangeEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        val fragment = context.fragment
        // The fragment type is tested first, so any event that arrives with another fragment type,
        // or with none, is ignored.
        if (fragment is SuperNoteFragment) {
            when (ceEvent) {
                is AwarenessChangeEvent -> {
                    Logger.d("##### AwarenessChangeEventHandler === ${ceEvent.userList.size}")
                    fragment.onAwarenessChange(ceEvent.userList)
                }

            }
        }

    }
}
