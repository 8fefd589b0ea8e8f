/*
 * Saves the mind-map display mode under the fragment's analyticsId when handle gets a
 * MindMapModeChangedEvent: "mindmap" in any case saves MIND, and any other mode string saves
 * OUTLINE.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.obnevio.mindmap.MindMapMode2
import com.obnevio.mindmap.saveMode

class MindMapModeChangedHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean {
        return false
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        when (ceEvent) {
            is MindMapModeChangedEvent -> {
                val fragment = context.fragment
                // With no fragment or no analyticsId nothing is saved; inside run, this is the
                // analyticsId.
                fragment?.analyticsId?.run {
                    val mode = if ("mindmap".equals(ceEvent.mode, ignoreCase = true)) MindMapMode2.MIND else MindMapMode2.OUTLINE
                    saveMode(context.context, context.account, this, mode)
                }
            }
        }
    }
}
