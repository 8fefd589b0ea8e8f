package com.evernote.ui.note.bean

import androidx.annotation.Keep

/** The version list service's answer: the note's versions, newest first. */
@Keep
data class NoteVersionResponse(
    var data: MutableList<NoteVersion>? = null,
)
