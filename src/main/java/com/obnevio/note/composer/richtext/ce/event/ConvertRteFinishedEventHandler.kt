/*
 * Passes the outcome of an RTE conversion to a SuperNoteFragment, turning the event's integer code
 * into a ConvertRteResult.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ConvertRteFinishedEvent
import com.obnevio.supernote.note.SuperNoteFragment

class ConvertRteFinishedEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is ConvertRteFinishedEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {

        if (context.fragment is SuperNoteFragment && ceEvent is ConvertRteFinishedEvent) {
            context.fragment.onRteConversionFinished(
                ConvertRteResult.values().find {
                    it.code == ceEvent.code
                })
        }

    }
}
