/*
 * Passes an ApplyRteDoneEvent to onApplyRteDone only when the context's fragment is a
 * SuperNoteFragment; otherwise the event is dropped.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ApplyRteDoneEvent
import com.evernote.android.ce.event.CeEvent
import com.obnevio.supernote.note.SuperNoteFragment

class ApplyRteDoneHandler:CeEventHandler{
    override fun canHandle(ceEvent: CeEvent): Boolean {
        return ceEvent is ApplyRteDoneEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if(ceEvent is ApplyRteDoneEvent){
            // This check smart-casts context.fragment for the call below.
            if(context.fragment is SuperNoteFragment){
                context.fragment.onApplyRteDone(ceEvent)
            }
        }
    }
}
