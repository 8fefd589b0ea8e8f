/*
 * Shows the block menu that matches the event's block type string, but only on a
 * SuperNoteFragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.text.TextUtils
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.menu.BlockMenuType

class ShowBlockMenuEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is ShowBlockMenuEvent

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent is ShowBlockMenuEvent && context.fragment is SuperNoteFragment) {
            // TextUtils.equals treats two nulls as equal. A string that matches no typeName falls
            // back to UNKNOWN.
            val blockType = BlockMenuType.values().find { TextUtils.equals(ceEvent.blockType, it.typeName)  } ?: BlockMenuType.UNKNOWN
            // An unknown or unmatched type shows no menu, e.g. a block type string that equals no
            // entry's typeName.
            if (blockType == BlockMenuType.UNKNOWN) {
                return
            }
            context.fragment.showBlockMenu(blockType.options, ceEvent)
        }
    }
}
