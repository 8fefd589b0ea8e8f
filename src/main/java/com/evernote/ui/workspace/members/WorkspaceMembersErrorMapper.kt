package com.evernote.ui.workspace.members

import io.reactivex.functions.Function

/**
 * Maps a stream failure to a terminal state: progress stops, results are cleared and the message
 * is shown.
 */
object WorkspaceMembersErrorMapper : Function<Throwable, WorkspaceMembersState> {
    /**
     * Throws if the throwable has no message, since the message is asserted non-null.
     */
    override fun apply(error: Throwable): WorkspaceMembersState =
        WorkspaceMembersState(
            inProgress = false,
            results = emptyList(),
            error = error.message!!
        )
}
