package com.evernote.workspace

import android.content.Intent
import com.evernote.model.NotebookModel
import com.evernote.model.WorkspaceMembershipModel
import com.evernote.model.WorkspaceModel
import com.evernote.account.Notebook
import com.evernote.workspace2.WorkspaceRestrictions
import com.evernote.workspace2.WorkspaceType
import com.evernote.ui.avatar.Avatar
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Workspace data access; the Single, Maybe, Observable and Completable return types are reactive
 * streams that do their work when subscribed to.
 */
interface WorkspaceService {
    fun createWorkspace(name: String, description: String?, type: WorkspaceType): Single<CreateWorkspaceResult>

    fun deleteWorkspaceData(workspace: WorkspaceModel): Completable

    fun getMembersAvatars(guid: String): Single<List<Avatar>>

    fun getMemberCount(guid: String): Single<Int>

    fun getRestrictions(guid: String): Maybe<WorkspaceRestrictions>

    fun getWorkspaceData(guid: String): Single<WorkspaceDataObject>

    fun getWorkspaceDataObject(guid: String): Single<WorkspaceDataObject>

    fun getWorkspaceGuid(guid: String): Single<String>

    fun getWorkspaceName(guid: String): Single<String>

    fun getWorkspaceSettings(guid: String): Single<Notebook>

    fun isWorkspaceMember(guid: String): Single<Boolean>

    fun leaveWorkspace(guid: String)

    fun observeActiveWorkspaces(): Observable<WorkspaceModel>

    fun observeAllWorkspaces(): Observable<WorkspaceModel>

    fun observeBackingNotebook(guid: String, orderByUpdated: Boolean): Observable<NotebookModel>

    fun observeNoteCount(guid: String): Maybe<Int>

    fun observeNotebookGuid(guid: String): Maybe<String>

    fun observeWorkspace(guid: String): Maybe<WorkspaceModel>

    fun observeWorkspaceCount(): Observable<WorkspaceDataObject>

    fun observeWorkspaceList(): Observable<WorkspaceModel>

    /**
     * A null query is allowed.
     */
    fun observeWorkspaces(query: String?, sortOrder: SortOrder): Observable<NotebookWorkspaceItem>

    /**
     * The flags control notification, creation handling and silent updating for the saved
     * workspace.
     */
    fun saveWorkspace(workspace: WorkspaceModel, notify: Boolean, backingNotebookGuid: String, workspaceCreation: Boolean, silentUpdate: Boolean): Completable

    fun setNoteCount(guid: String, noteCount: Int)

    /**
     * Replaces or updates the notebook memberships recorded for the workspace.
     */
    fun updateWorkspaceNotebooks(workspaceGuid: String, workspaceNotebooks: List<WorkspaceMembershipModel>): Completable

    fun deleteWorkspace(guid: String)

    fun createWorkspaceIntent(guid: String): Intent
}
