/*
 * Declares operations to create, save, observe, leave and delete workspaces, to read their counts,
 * restrictions, members, settings and usn, and to manage their notebooks. Most methods take a guid
 * string. leaveWorkspace, setWorkspaceUpdateCount and deleteWorkspace return nothing, so there is
 * no stream for the caller to subscribe to. createWorkspaceIntent returns an Intent directly.
 */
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
    /**
     * Emits the workspace and its backing notebook together as one CreateWorkspaceResult;
     * description may be null.
     */
    fun createWorkspace(name: String, description: String?, type: WorkspaceType): Single<CreateWorkspaceResult>

    fun saveDirtyWorkspace(workspace: WorkspaceModel): Completable

    fun getMembersAvatars(guid: String): Single<List<Avatar>>

    fun getUsn(guid: String): Single<Int>

    /**
     * A Maybe can complete without a value, so callers must handle having no restrictions as well
     * as getting them.
     */
    fun getRestrictions(guid: String): Maybe<WorkspaceRestrictions>

    fun getWorkspaceData(guid: String): Single<WorkspaceDataObject>

    fun getWorkspaceDataObject(guid: String): Single<WorkspaceDataObject>

    fun getWorkspaceGuid(guid: String): Single<String>

    fun getWorkspaceName(guid: String): Single<String>

    fun getWorkspaceSettings(guid: String): Single<Notebook>

    fun isWorkspaceMember(guid: String): Single<Boolean>

    /**
     * This returns Unit, not a stream, so the caller gets no completion or error signal back.
     */
    fun leaveWorkspace(guid: String)

    fun getDirtyWorkspaces(): Observable<WorkspaceModel>

    fun getWorkspacesNeedingCatchUp(): Observable<WorkspaceModel>

    fun getNotebooksInWorkspace(guid: String, excludeBackingNotebook: Boolean): Observable<NotebookModel>

    fun observeNoteCount(guid: String): Maybe<Int>

    fun getBackingNotebookGuid(guid: String): Maybe<String>

    fun observeWorkspace(guid: String): Maybe<WorkspaceModel>

    /**
     * Emits WorkspaceDataObject values, the type that WorkspaceCountCombiner fills with a member
     * count.
     */
    fun observeWorkspaceCount(): Observable<WorkspaceDataObject>

    fun observeWorkspaceChanges(): Observable<WorkspaceModel>

    /**
     * The notebooks of the workspace with this guid, each with its notes, in the given order.
     */
    fun observeWorkspaces(guid: String, sortOrder: SortOrder): Observable<NotebookWorkspaceItem>

    /**
     * The three Boolean parameters are positional and easy to swap at call sites, so named
     * arguments help here.
     */
    fun saveWorkspace(workspace: WorkspaceModel, notify: Boolean, backingNotebookGuid: String, workspaceCreation: Boolean, silentUpdate: Boolean): Completable

    fun setWorkspaceUpdateCount(guid: String, noteCount: Int)

    fun updateWorkspaceNotebooks(workspaceGuid: String, workspaceNotebooks: List<WorkspaceMembershipModel>): Completable

    fun deleteWorkspace(guid: String)

    /**
     * Builds the Intent synchronously, not through a stream.
     */
    fun createWorkspaceIntent(guid: String): Intent
}
