/*
 * Holds one snapshot of the manage screen: whether saving is allowed, the loaded workspace, a
 * pending one-shot command, the workspace a save produced, and any error.
 */
package com.evernote.ui.workspace.manage

import com.evernote.model.WorkspaceModel
import com.evernote.workspace.WorkspaceDataObject

data class ManageWorkspaceState(
    val savedEnabled: Boolean,
    val workspace: WorkspaceDataObject,
    val command: Command?,
    val newWorkspace: WorkspaceModel?,
    val error: Throwable?
) {
    sealed class Command {
        data class ShowLeaveWorkspaceScreen(val workspaceGuid: String) : Command()
    }
}
