package com.evernote.ui.workspace.members

import io.reactivex.functions.Function

/**
 * Maps a stream failure to a terminal state: progress stops, results are cleared and the message
 * is shown.
 */
object WorkspaceMembersErrorMapper : Function<Throwable, WorkspaceMembersState> {
    /**
     * Falls back to the throwable's string form if it has no message.
     */
    override fun apply(error: Throwable): WorkspaceMembersState =
        WorkspaceMembersState(
            inProgress = false,
            results = emptyList(),
            error = error.message ?: error.toString()
        )
}
