package com.evernote.workspace

import android.content.Intent
import com.evernote.model.NotebookModel
import com.evernote.model.WorkspaceMembershipModel
import com.evernote.model.WorkspaceModel
import com.evernote.account.Notebook
import com.evernote.workspace2.WorkspaceRestrictions
import com.evernote.workspace2.WorkspaceType
import com.evernote.ui.avatar.Avatar
import i.a.b
import i.a.b0
import i.a.n_2
import i.a.u

/**
 * Workspace data access; the b0, n_2, u and b return types are reactive streams that do their work
 * when subscribed to.
 */
interface WorkspaceService {
    fun createWorkspace(name: String, description: String?, type: WorkspaceType): b0<CreateWorkspaceResult>

    fun deleteWorkspaceData(workspace: WorkspaceModel): b

    fun getMembersAvatars(guid: String): b0<List<Avatar>>

    fun getMemberCount(guid: String): b0<Int>

    fun getRestrictions(guid: String): n_2<WorkspaceRestrictions>

    fun getWorkspaceData(guid: String): b0<WorkspaceDataObject>

    fun getWorkspaceDataObject(guid: String): b0<WorkspaceDataObject>

    fun getWorkspaceGuid(guid: String): b0<String>

    fun getWorkspaceName(guid: String): b0<String>

    fun getWorkspaceSettings(guid: String): b0<Notebook>

    fun isWorkspaceMember(guid: String): b0<Boolean>

    fun leaveWorkspace(guid: String)

    fun observeActiveWorkspaces(): u<WorkspaceModel>

    fun observeAllWorkspaces(): u<WorkspaceModel>

    fun observeBackingNotebook(guid: String, orderByUpdated: Boolean): u<NotebookModel>

    fun observeNoteCount(guid: String): n_2<Int>

    fun observeNotebookGuid(guid: String): n_2<String>

    fun observeWorkspace(guid: String): n_2<WorkspaceModel>

    fun observeWorkspaceCount(): u<WorkspaceDataObject>

    fun observeWorkspaceList(): u<WorkspaceModel>

    /**
     * A null query is allowed.
     */
    fun observeWorkspaces(query: String?, sortOrder: SortOrder): u<NotebookWorkspaceItem>

    /**
     * The flags control notification, creation handling and silent updating for the saved
     * workspace.
     */
    fun saveWorkspace(workspace: WorkspaceModel, notify: Boolean, backingNotebookGuid: String, workspaceCreation: Boolean, silentUpdate: Boolean): b

    fun setNoteCount(guid: String, noteCount: Int)

    /**
     * Replaces or updates the notebook memberships recorded for the workspace.
     */
    fun updateWorkspaceNotebooks(workspaceGuid: String, workspaceNotebooks: List<WorkspaceMembershipModel>): b

    fun deleteWorkspace(guid: String)

    fun createWorkspaceIntent(guid: String): Intent
}
