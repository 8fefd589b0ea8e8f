/*
 * Adapts an RxJava boolean signal into a save of the held list through SpaceNotebookDao, ignoring
 * the boolean.
 */
package com.evernote.ui.templates.gallery

import app.db.repo.SpaceNotebookDao
import app.velvitra.model.VelviTraNotebook
import io.reactivex.functions.Function

private class NoteListMapper<T, R>(private val list: List<T>) : Function<Boolean, Any> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(it: Boolean): Any = SpaceNotebookDao().saveAll(list as List<VelviTraNotebook>)
}
