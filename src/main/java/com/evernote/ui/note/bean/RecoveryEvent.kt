/*
 * Mutable holder for the content, note version and draft resources used in a recovery.
 */
package com.evernote.ui.note.bean

import androidx.annotation.Keep
import com.evernote.note.composer.draft.DraftResource

@Keep
data class RecoveryEvent(
    var content: String?,
    var noteVersion: NoteVersion?,
    var resources: ArrayList<DraftResource>?,
)
