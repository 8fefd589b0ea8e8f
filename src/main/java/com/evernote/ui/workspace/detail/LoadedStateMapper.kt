/*
 * Copies a state's notebooks and notes into a new SearchResult that is marked successful and
 * carries no message.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.Function

private object LoadedStateMapper : Function<WorkspaceDetailState, Any> {
    override fun apply(t: WorkspaceDetailState): Any {
        return WorkspaceDetailState.SearchResult(true, t.searchResult.notebooks, t.searchResult.notes, null)
    }
}
