/*
 * Starts audio recording from the note screen when the editor asks for it, but only on a
 * SuperNoteFragment; any other fragment ignores the event silently.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.StartRecordAudioEvent
import com.obnevio.supernote.note.SuperNoteFragment

class StartRecordAudioEventHandler: CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is StartRecordAudioEvent

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent is StartRecordAudioEvent && context.fragment is SuperNoteFragment) {
            context.fragment.recordAudio()
        }
    }
}
