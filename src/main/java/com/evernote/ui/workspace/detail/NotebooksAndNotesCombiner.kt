/*
 * Combines one notebook list and one note list into a single SearchResult.
 */
package com.evernote.ui.workspace.detail

import com.evernote.ui.workspace.detail.WorkspaceDetailState.SearchResult
import com.evernote.workspace.NoteWorkspaceItem
import com.evernote.workspace.NotebookWorkspaceItem
import io.reactivex.functions.BiFunction

object NotebooksAndNotesCombiner : BiFunction<List<NotebookWorkspaceItem>, List<NoteWorkspaceItem>, WorkspaceDetailState.SearchResult> {
    /**
     * The leading false and the trailing null are fixed, so every combined result carries those
     * same values next to both lists.
     */
    override fun apply(notebooks: List<NotebookWorkspaceItem>, notes: List<NoteWorkspaceItem>) = SearchResult(
        false,
        notebooks,
        notes,
        null
    )
}
