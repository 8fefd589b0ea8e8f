/*
 * Turns the CancellationException raised when a LeaveRequest event cuts the first sync short into
 * a final CANCELED state; any other throwable is re-emitted as an error for later handlers.
 */
package com.evernote.ui.workspace.leave

import com.evernote.ui.workspace.leave.LeaveWorkspaceState.LeaveResult.CANCELED
import io.reactivex.Single
import io.reactivex.functions.Function
import java.util.concurrent.CancellationException

internal object CancelErrorMapper : Function<Throwable, Single<LeaveWorkspaceState>> {

    override fun apply(t: Throwable): Single<LeaveWorkspaceState> {
        return if (t is CancellationException) {
            Single.just(LeaveWorkspaceState(
                cancelable = false,
                result = CANCELED
            ))
        } else Single.error(t)
    }
}
