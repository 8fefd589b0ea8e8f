/*
 * Logs, then calls visitor.unlink for any event, ignoring the event and fragment.
 */
package com.obnevio.supernote.note.menu

import com.obnevio.voicenote.R

object UnlinkRelatedNoteOption : MenuOption(
    R.string.unlink_related_note,
    { fragment, visitor, ev, logAction ->
        logAction?.invoke("associatednotes_bottom_cancel")
        visitor?.unlink()
    }
)
