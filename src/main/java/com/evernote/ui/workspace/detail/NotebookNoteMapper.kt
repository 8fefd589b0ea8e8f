/*
 * Splits a pair of search parameters and account name, then calls owner.searchWorkspace for that
 * account with the notebook and note sort orders taken from the parameters' sortOrder().
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.Function

private class NotebookNoteMapper(private val owner: WorkspaceDetailViewModel) : Function<Pair<WorkspaceDetailViewModel.SearchParams, String>, Any> {
    override fun apply(t: Pair<WorkspaceDetailViewModel.SearchParams, String>): Any {
        val (result, accountName) = t
        return owner.searchWorkspace(accountName, result.sortOrder().notebookSort(), result.sortOrder().noteSort())
    }
}
