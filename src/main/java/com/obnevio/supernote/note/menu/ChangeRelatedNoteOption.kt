/*
 * A menu option that acts only on link menu events. It logs the click, then reopens note search
 * preselected on the note GUID parsed from the link's href.
 */
package com.obnevio.supernote.note.menu

import android.net.Uri
import com.evernote.android.ce.event.LinkMenuEvent
import com.evernote.publicinterface.NoteLinkUtils
import com.obnevio.voicenote.R

object ChangeRelatedNoteOption : MenuOption(
        R.string.change_related_note,
        { fragment, _, event, log ->
            if (event is LinkMenuEvent) {
                log?.invoke("associatednotes_bottom_editor")
                fragment?.openNoteSearch(NoteLinkUtils.getNoteGuid(Uri.parse(event.href)))
            }
        }
)
