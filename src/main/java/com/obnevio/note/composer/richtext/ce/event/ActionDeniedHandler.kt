/*
 * Re-enables and focuses the editor when two action denials come under 500 ms apart with no
 * pending edits or pending save.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ActionDeniedCeEvent
import com.evernote.android.ce.event.CeEvent

class ActionDeniedHandler : CeEventHandler {
    /**
     * At 0, the first denial's gap exceeds 500 ms, so the first denial never unlocks editing.
     */
    private var lastDeniedTime: Long = 0L
    override fun canHandle(ceEvent: CeEvent): Boolean {
        return ceEvent is ActionDeniedCeEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        when (ceEvent) {
            is ActionDeniedCeEvent -> {
                val fragment = context.fragment
                // A null fragment counts as having pending edits.
                val hasEdit = fragment?.hasPendingEdits() ?: true
                val noteListener = context.noteListener
                val pendingSave = noteListener?.hasPendingSave() == true
                if (System.currentTimeMillis() - lastDeniedTime < 500) {
                    if (!hasEdit && !pendingSave) {
                        val dispatcher = context.dispatcher
                        dispatcher.setEditable(true)
                        dispatcher.focus()
                    }
                }
                // Updated on every denial, so denials at 1000 and 1300 ms unlock editing.
                lastDeniedTime = System.currentTimeMillis()
            }
        }
    }
}
