/*
 * Wraps a list of workspaces in a completed SearchState that is not in progress and has no error,
 * passing the results through unchanged.
 */
package com.evernote.ui.workspace.list

import com.evernote.workspace.WorkspaceDataObject
import io.reactivex.functions.Function

class SearchResultMapper : Function<List<WorkspaceDataObject>, WorkspacesListPresenter.SearchState> {
    override fun apply(workspaceList: List<WorkspaceDataObject>): WorkspacesListPresenter.SearchState {
        return WorkspacesListPresenter.SearchState(false, workspaceList, null)
    }
}
