package com.evernote.workspace

/**
 * Returns a copy of the workspace data with memberCount swapped in; all other fields are kept.
 */
internal object WorkspaceCountCombiner : i.a.k0.c<WorkspaceDataObject, Int, WorkspaceDataObject> {
    override fun apply(workspace: WorkspaceDataObject, memberCount: Int) = workspace.copy(memberCount = memberCount)
}
