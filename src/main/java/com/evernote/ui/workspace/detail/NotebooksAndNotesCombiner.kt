package com.evernote.ui.workspace.detail

import com.evernote.ui.workspace.detail.WorkspaceDetailState.SearchResult
import io.reactivex.functions.BiFunction

/**
 * Builds a SearchResult from notebooks and notes as given, with false and null for the other two
 * fields.
 */
object NotebooksAndNotesCombiner : BiFunction<List<*>, List<*>, WorkspaceDetailState.SearchResult> {
    override fun apply(notebooks: List<*>, notes: List<*>) = SearchResult(
        false,
        notebooks,
        notes,
        null
    )
}
