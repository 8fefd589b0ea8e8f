package com.evernote.android.ce.javascript.initializers

/**
 * Where the editor's note lives, handed to the template gallery: its notebook, whether that
 * notebook is linked, and the space (with the space's notebook) when the note is in one. A null or
 * empty guid means "not given".
 */
data class NoteData(
    val notebookGuid: String? = null,
    val isLinked: Boolean? = null,
    val spaceGuid: String? = null,
    val spaceNotebookGuid: String? = null
)
