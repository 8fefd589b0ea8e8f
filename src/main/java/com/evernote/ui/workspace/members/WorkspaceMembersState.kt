package com.evernote.ui.workspace.members

import com.evernote.ui.avatar.Avatar

/**
 * properties to view when user interacts with workspace members ui
 */
data class WorkspaceMembersState(
    val inProgress: Boolean,
    val results: List<Avatar>,
    val error: String?
) {
    /**
     * EMPTY is the starting state: loading with no results and no error, not an idle empty screen.
     */
    companion object {
        val EMPTY =
            WorkspaceMembersState(
                inProgress = true,
                results = emptyList(),
                error = null
            )
    }
}
