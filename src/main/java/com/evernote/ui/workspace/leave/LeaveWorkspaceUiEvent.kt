package com.evernote.ui.workspace.leave

/**
 * What the leave dialog tells its presenter.
 */
sealed class LeaveWorkspaceUiEvent {
    /** The user confirmed leaving the workspace. */
    object LeaveRequest : LeaveWorkspaceUiEvent()
}
