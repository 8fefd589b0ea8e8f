/*
 * An Rx mapping step. It takes a WorkspaceDataObject, saves an altered copy of its workspace as
 * dirty, then returns the workspace data read again by the same guid. Both storage calls block the
 * calling thread until they finish.
 */
package com.evernote.ui

import com.evernote.model.WorkspaceModel
import com.evernote.workspace2.WorkspaceType
import com.evernote.workspace.WorkspaceDataObject
import io.reactivex.functions.Function

class WorkspaceUpdateFunction(private val listener: TestPreferenceClickListener) : Function<Any, Any> {
    override fun apply(it: Any): Any {
        val ds = (it as WorkspaceDataObject).workspace
        val workspace = WorkspaceModel(
                ds.guid,
                ds.contactId,
                ds.name,
                ds.backingNotebookGuid,
                ds.serviceCreated,
                ds.serviceUpdated,
                ds.userId,
                ds.updateSequenceNum,
                ds.sharingUpdateCounter,
                null,
                null,
                null,
                null,
                false,
                ds.descriptionText,
                ds.workspaceType
        )
        // Appends one random digit from 0 to 9 to the name; the description becomes the new name
        // plus another digit. Example: "Team" gives the name "Team4" and the description "Team47".
        workspace.name = workspace.name + (Math.random() * 10).toInt()
        workspace.descriptionText = workspace.name + (Math.random() * 10).toInt()
        workspace.workspaceType = WorkspaceType.INVITE_ONLY

        listener.activity.account.workspaces().saveDirtyWorkspace(workspace).blockingAwait()

        return listener.activity.account.workspaces().getWorkspaceData(it.workspace.guid).blockingGet()
    }
}
