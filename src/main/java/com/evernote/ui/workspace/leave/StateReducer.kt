package com.evernote.ui.workspace.leave

import io.reactivex.functions.BiFunction

// The first state that carries a result wins.
internal object StateReducer : BiFunction<LeaveWorkspaceState, LeaveWorkspaceState, LeaveWorkspaceState> {

    /**
     * t1 is the accumulated state, so a result once set is never replaced.
     */
    override fun apply(t1: LeaveWorkspaceState, t2: LeaveWorkspaceState): LeaveWorkspaceState =
        if (t1.result != null) t1 else t2
}
