/*
 * Create-workspace screen state: whether creation is allowed, the created workspace, and the last
 * error.
 */
package com.evernote.ui.workspace.create

import com.evernote.model.WorkspaceModel

data class CreateWorkspaceState(
    val createEnabled: Boolean,
    val workspace: WorkspaceModel?,
    val error: Throwable?
)
