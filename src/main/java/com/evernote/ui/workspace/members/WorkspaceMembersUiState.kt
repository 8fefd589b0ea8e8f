package com.evernote.ui.workspace.members

/**
 * ui State used by workspace members view model to emit state to fragment
 */
data class WorkspaceMembersUiState(
    val forceRefresh: Boolean
)
