/*
 * Runs one fetch for the presenter: everything its workspace service emits is gathered into a
 * single list, emitted once that source completes, then mapped to a completed SearchState.
 */
package com.evernote.ui.workspace.list

import io.reactivex.Single
import io.reactivex.functions.Function

class WorkspacesFetchMapper(private val parent: WorkspacesListPresenter) :
        Function<Pair<String, CharSequence>, Single<WorkspacesListPresenter.SearchState>> {
    override fun apply(
            context: Pair<String, CharSequence>): Single<WorkspacesListPresenter.SearchState> {
        return parent.workspacesDao.observeWorkspaceCount().toList()
                .map(SearchResultMapper())
    }
}
