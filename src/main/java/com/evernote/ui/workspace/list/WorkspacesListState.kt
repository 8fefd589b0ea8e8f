/*
 * Immutable snapshot rendered by the list screen; the first-load value is one shared instance
 * marked in progress, with no results, tooltip or error.
 */
package com.evernote.ui.workspace.list

import com.evernote.workspace.WorkspaceDataObject

data class WorkspacesListState(val inProgress: Boolean,
        val results: List<WorkspaceDataObject>,
        val showTooltip: Boolean,
        val error: String?) {

    companion object {

        private val EMPTY = WorkspacesListState(true, emptyList(), false, null)

        fun createFirstLoad(): WorkspacesListState {
            return EMPTY
        }
    }
}
