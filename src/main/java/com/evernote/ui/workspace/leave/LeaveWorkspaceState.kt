/*
 * A non-null result ends the dialog; cancelable toggles its cancel button.
 */
package com.evernote.ui.workspace.leave

data class LeaveWorkspaceState(
    val cancelable: Boolean,
    val result: LeaveResult?
) {
    enum class LeaveResult {
        SUCCESS,
        ERROR,
        CANCELED,
        NO_NETWORK
    }
}
