/*
 * Converts a sync's Boolean into a state; the value itself is ignored and only kind picks the
 * output. Kind 0 marks the first sync done, disabling cancel with no result yet; kind 1 marks the
 * whole leave as SUCCESS.
 */
package com.evernote.ui.workspace.leave

import com.evernote.ui.workspace.leave.LeaveWorkspaceState.LeaveResult.SUCCESS
import io.reactivex.functions.Function

internal class SyncResultMapper(
    private val kind: Int
) : Function<Boolean, LeaveWorkspaceState> {

    companion object {
        val noResultMapper = SyncResultMapper(0)
        val successMapper = SyncResultMapper(1)
    }

    override fun apply(t: Boolean): LeaveWorkspaceState {
        return when (kind) {
            0 -> {
                LeaveWorkspaceState(
                    cancelable = false,
                    result = null
                )
            }

            1 -> {
                LeaveWorkspaceState(
                    cancelable = false,
                    result = SUCCESS
                )
            }

            else -> throw NullPointerException()
        }
    }
}
