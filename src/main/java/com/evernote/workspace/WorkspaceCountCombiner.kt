/*
 * Returns a copy of the workspace data with memberCount replaced and all other fields kept.
 */
package com.evernote.workspace

import io.reactivex.functions.BiFunction

internal object WorkspaceCountCombiner : BiFunction<WorkspaceDataObject, Int, WorkspaceDataObject> {
    override fun apply(workspace: WorkspaceDataObject, memberCount: Int) = workspace.copy(memberCount = memberCount)
}
