/*
 * Maps any error that reaches the merged state stream, whatever its type, to a final ERROR state
 * with the cancel button disabled.
 */
package com.evernote.ui.workspace.leave

import com.evernote.ui.workspace.leave.LeaveWorkspaceState.LeaveResult.ERROR
import io.reactivex.functions.Function

internal object SyncErrorMapper : Function<Throwable, LeaveWorkspaceState> {

    override fun apply(t: Throwable): LeaveWorkspaceState {
        return LeaveWorkspaceState(
            cancelable = false,
            result = ERROR
        )
    }
}
