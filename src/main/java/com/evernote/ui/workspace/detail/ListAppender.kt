/*
 * Appends all notes of a notebook item to the list; a null item throws NullPointerException.
 */
package com.evernote.ui.workspace.detail

import com.evernote.workspace.NotebookWorkspaceItem
import io.reactivex.functions.BiConsumer

object ListAppender : BiConsumer<MutableList<Any?>, NotebookWorkspaceItem?> {
    override fun accept(list: MutableList<Any?>, item: NotebookWorkspaceItem?) {
        list.addAll(item!!.notes)
    }
}
