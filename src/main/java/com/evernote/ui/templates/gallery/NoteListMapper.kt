package com.evernote.ui.templates.gallery

import app.db.repo.SpaceNotebookDao
import io.reactivex.functions.Function

/**
 * Saves the captured list through SpaceNotebookDao and ignores the Boolean input.
 */
private class NoteListMapper<T, R>(private val list: List<T>) : Function<Boolean, Any> {
    override fun apply(it: Boolean): Any = SpaceNotebookDao().saveAll(list)
}
