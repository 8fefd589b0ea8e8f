/*
 * Keeps the workspaces of one account in the local database and reads them back. It works with
 * three tables: the workspace rows in workspaces, their notebook links in workspaces_to_notebook,
 * and their members in workspaces_membership. Reads are built as queries and returned as RxJava
 * streams, and callers usually take only the first row as a Single or Maybe. Writes go through
 * either a content writer or the writable database handle. saveWorkspace is the central write
 * path, and each save it completes is published on a relay that observeWorkspaceChanges exposes.
 * createWorkspace runs notebook creation, saveDirtyWorkspace and updateWorkspaceNotebooks in that
 * order, blocking on each one inside a single callable.
 */
package com.evernote.workspace

import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.PermissionDeniedException

import com.evernote.client.AbstractAccount
import com.evernote.client.RestrictionsConverter
import com.evernote.client.UserProfileCache
import com.evernote.account.Notebook
import com.evernote.model.NotebookModel
import com.evernote.model.WorkspaceMembershipModel
import com.evernote.model.WorkspaceModel
import com.evernote.client.EvernoteSession
import com.evernote.notebook.NotebookManager
import com.evernote.provider.ContentWriter
import com.evernote.provider.NoteQueries as ENQueryBuilder
import com.evernote.sync.query.CursorConverter
import com.evernote.render.DbSchedulers as EvernoteSchedulers
import com.evernote.invitation.RecipientType
import com.evernote.workspace2.Workspace
import com.evernote.workspace2.WorkspacePrivilege
import com.evernote.workspace2.WorkspaceRestrictions
import com.evernote.workspace2.WorkspaceType
import com.evernote.ui.avatar.Avatar
import com.evernote.ui.validation.NameValidator
import com.evernote.ui.workspace.members.WorkspaceMembersActivity
import com.evernote.util.AppLocator as GlobalServices
import com.evernote.util.TabletDetector
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import logging.core.Logger
import java.io.IOException

/**
 * Implements WorkspaceService for the given account. Every query and write goes to that account's
 * database.
 */
class WorkspaceRepositoryImpl(val account: AbstractAccount) : WorkspaceService {

    /**
     * Builds a Workspace from the current cursor row, looking up each column by name, so the order
     * of columns in the select does not matter. Every column read without a check must be in the
     * select. description_text and workspace_type are optional. getWorkspaceDataObject and
     * observeWorkspaceCount do not select them, so those two fields stay unset in their results.
     */
    private fun workspaceFromCursor(cursor: Cursor): Workspace {
        val ws = Workspace()
        ws.setGuid(cursor.getString(cursor.getColumnIndex("guid")))
        ws.setContactId(cursor.getInt(cursor.getColumnIndex("contact_id")))
        ws.setName(cursor.getString(cursor.getColumnIndex("name")))
        ws.setBackingNotebookGuid(cursor.getString(cursor.getColumnIndex("backing_notebook_guid")))
        ws.setServiceCreated(cursor.getLong(cursor.getColumnIndex("service_created")))
        ws.setServiceUpdated(cursor.getLong(cursor.getColumnIndex("service_updated")))
        ws.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")))
        ws.setUpdateSequenceNum(cursor.getInt(cursor.getColumnIndex("usn")))
        ws.setSharingUpdateCounter(cursor.getInt(cursor.getColumnIndex("sharing_update_counter")))
        // getColumnIndex returns -1 for a column that is not in the projection, so this check
        // skips the field instead of reading index -1.
        var columnIndex = cursor.getColumnIndex("description_text")
        if (columnIndex >= 0) {
            ws.setDescriptionText(cursor.getString(columnIndex))
        }
        columnIndex = cursor.getColumnIndex("workspace_type")
        if (columnIndex >= 0) {
            ws.setWorkspaceType(WorkspaceType.findByValue(cursor.getInt(columnIndex)))
        }
        return ws
    }

    /**
     * Removes every membership row of the workspace. updateWorkspaceNotebooks calls this between
     * beginTransaction and endTransaction, before it inserts the new member list.
     */
    private fun deleteMemberships(wsGuid: String) {
        val cw = ContentWriter.forAccount(account)
        cw.table("workspaces_membership")
        cw.where("workspace_guid=?", wsGuid)
        cw.delete()
    }

    /**
     * The inner join with user_profile means a membership whose recipient has no user_profile row
     * is not counted. count(*) always yields one row, so firstOrError gets a value even for an
     * unknown guid (0).
     */
    fun countMembers(workspaceGuid: String): Single<Int> {
        return ENQueryBuilder.db("workspaces_membership w join user_profile u on w.recipient_id=u.user_id")
                .select("count(*)")
                .where("w.workspace_guid=?")
                .args(workspaceGuid)
                .observe(account, CursorConverter.INT)
                .firstOrError()
    }

    /**
     * Finds the workspace that links this notebook and decodes that workspace's
     * notebook_restrictions bit field. If the notebook is linked to no workspace, no row is
     * emitted and the Single fails through firstOrError.
     */
    fun getNotebookRestrictionsGivenByWorkspace(notebookGuid: String): Single<Notebook> {

        val query = ENQueryBuilder.db("workspaces JOIN workspaces_to_notebook ON guid = workspace_guid")
                .select("notebook_restrictions")
                .where("notebook_guid = ?")
                .args(notebookGuid)
        val restrictions = query.observe(account, CursorConverter { cursor ->
            EvernoteSchedulers.toNotebookRestrictions(cursor.getInt(0))
        }).firstOrError()

        return restrictions
    }

    /**
     * Completes empty when no workspace row has this guid, instead of failing.
     */
    override fun getRestrictions(workspaceGuid: String): Maybe<WorkspaceRestrictions> {

        val query = ENQueryBuilder.db("workspaces")
                .select("workspace_restrictions")
                .where("guid=?")
                .args(workspaceGuid)
        val restrictions = query.observe(account, CursorConverter { cursor ->
            RestrictionsConverter.toWorkspaceRestrictions(cursor.getInt(0))
        }).firstElement()

        return restrictions
    }

    /**
     * Completes empty when the workspace is unknown. getNotebooksInWorkspace relies on that empty
     * case.
     */
    override fun getBackingNotebookGuid(workspaceGuid: String): Maybe<String> = ENQueryBuilder.db("workspaces")
            .select("backing_notebook_guid")
            .where("guid=?")
            .args(workspaceGuid)
            .observe(account, CursorConverter.STRING_CONVERTER).firstElement()

    /**
     * Inserts or updates one workspace row on the scheduler chosen by inTransaction. ownerOrAdmin
     * lets an update through even when its usn is not newer. applySettingsRestrictions turns on
     * the restriction and format checks for updates. For inserts it only stops the new-workspaces
     * flag from being set. Any exception thrown inside the action makes the Completable fail. In
     * that case nothing is written by this call and the relay is not fed.
     */
    override fun saveWorkspace(workspace: WorkspaceModel, ownerOrAdmin: Boolean, workspaceGuid: String, inTransaction: Boolean, applySettingsRestrictions: Boolean): Completable {
        return Completable.fromAction {
            // -1 marks "no stored row". It is only compared in the update branch, where a stored
            // row exists.
            var oldUsn = -1
            // blockingGet on the Maybe gives null when no row has workspaceGuid, and null selects
            // the insert branch.
            val oldWs = observeWorkspace(workspaceGuid).blockingGet()
            if (oldWs != null) {
                oldUsn = oldWs.usn
            }
            val db = account.getDatabase().getWritableDatabase()
            if (oldWs == null) {
                // new workspace
                db.replace("workspaces", null, workspace.asContentValues())
                // The flag is raised only for rows from sync-style saves whose userId and
                // contactId both differ from the account's user id. createWorkspace goes through
                // saveDirtyWorkspace with restrictions on, so it never raises it.
                if (!applySettingsRestrictions) {
                    if (workspace.userId != account.getUserId() && workspace.contactId != account.getUserId()) {
                        if (Logger.isLoggable(Log.DEBUG, null)) {
                            Logger.log(Log.DEBUG, null, null, "put(): new workspaces in the database!")
                        }
                        GlobalServices.prefs().newWorkspacesFlag.setValue(true)
                    }
                }
            } else {
                // updated workspace
                if (workspace.usn > oldUsn || ownerOrAdmin) {
                    // Updates need a newer usn unless the caller is owner or admin. For example,
                    // stored usn 12 with incoming 12 and ownerOrAdmin false leaves the row
                    // untouched, yet the relay still emits the model.
                    if (applySettingsRestrictions) {
                        val wsName = workspace.name
                        val wsDescription = workspace.descriptionText
                        // first we check permission
                        val wsRestrictions = oldWs.workspaceRestrictions
                        // Each restriction blocks a field only when that field actually changes.
                        // With isNoUpdateName set, a name going "A" to "A" passes, while "A" to
                        // "B" throws. When the stored workspace has null restrictions, all three
                        // checks are skipped.
                        if (wsRestrictions != null && (wsRestrictions.isNoUpdateDescription() && !TextUtils.equals(oldWs.descriptionText, workspace.descriptionText)
                                        || wsRestrictions.isNoUpdateName() && !TextUtils.equals(oldWs.name, workspace.name)
                                        || wsRestrictions.isNoUpdateType() && oldWs.workspaceType != workspace.workspaceType)) {

                            if (Logger.isLoggable(Log.WARN, null)) {
                                Logger.log(Log.WARN, null, null, "put(): Insufficient permissions to do update")
                            }

                            throw PermissionDeniedException()
                        }
                        // now check param format
                        val exceptionCode = if (!(wsName == null || NameValidator.isValidTitle(wsName))) {
                            // A null name or description skips validation. The name is checked
                            // first, so when both are invalid the error code is
                            // BAD_DATA_FORMAT_NAME.
                            WorkspaceErrorCode.BAD_DATA_FORMAT_NAME
                        } else {
                            if (!(wsDescription == null || NameValidator.isValidDescription(wsDescription))) {
                                WorkspaceErrorCode.BAD_DATA_FORMAT_DESC
                            } else {
                                WorkspaceErrorCode.NO_ERROR
                            }
                        }
                        if (exceptionCode != WorkspaceErrorCode.NO_ERROR) {
                            if (Logger.isLoggable(Log.WARN, null)) {
                                Logger.log(Log.WARN, null, null, "put(): Invalid parameters")
                            }

                            // The chosen WorkspaceErrorCode travels with the exception so callers
                            // can tell a bad name from a bad description.
                            throw WorkspaceException(exceptionCode)
                        }
                    }
                    // update the workspace
                    db.update("workspaces", workspace.asContentValues(),
                            "guid=?", arrayOf(workspaceGuid))
                    // The row is located by the old guid, while the model carries a different one.
                    // The child tables still point at the old guid, so they are moved over here in
                    // the same run.
                    if (!TextUtils.equals(workspaceGuid, workspace.guid)) {
                        // the guid for this workspace has been re-mapped
                        // update workspaces_to_notebook
                        val mapCV = ContentValues()
                        mapCV.put(
                                "workspace_guid",
                                workspace.guid)
                        // Repoints every notebook link from the old workspace guid to the new one.
                        db.update(
                                "workspaces_to_notebook",
                                mapCV,
                                "workspace_guid=?",
                                arrayOf(workspaceGuid))
                        // update workspaces_membership
                        val membershipCV = ContentValues()
                        membershipCV.put(
                                "workspace_guid",
                                workspace.guid)
                        // Repoints every membership the same way, so countMembers and
                        // getMembersAvatars keep finding them under the new guid.
                        db.update(
                                "workspaces_membership",
                                membershipCV,
                                "workspace_guid=?",
                                arrayOf(workspaceGuid))
                        // record the guid change
                        val guidUpdateCV = ContentValues()
                        // Records the old/new guid pair in guid_updates with usn 0.
                        guidUpdateCV.put("new_guid", workspace.guid)
                        guidUpdateCV.put("old_guid", workspaceGuid)
                        guidUpdateCV.put("usn", 0)
                        db.insert("guid_updates", null, guidUpdateCV)
                    }
                }
            }

            // Reached after every save that did not throw, including an update skipped by the usn
            // test. Subscribers of observeWorkspaceChanges therefore also see models that were not
            // written.
            workspaceRelay.accept(workspace)
        }.subscribeOn(EvernoteSchedulers.scheduler(inTransaction))

    }

    /**
     * A PublishRelay replays nothing, so subscribers only get saves made after they subscribe. It
     * never terminates, even when a save fails.
     */
    private val workspaceRelay: PublishRelay<WorkspaceModel> = PublishRelay.create()

    /**
     * All steps run in one callable on the io scheduler and block on each nested stream, so a
     * failure in any step fails the whole Single. The workspace is created first as a local dirty
     * row.
     */
    override fun createWorkspace(name: String, description: String?, type: WorkspaceType):
            Single<CreateWorkspaceResult> {

        return Single.fromCallable {
            // The guid is generated locally. The workspace model and the backing notebook both
            // carry it.
            val wsGuid = Evernote.generateGuid()

            val backingNotebookName = name

            // Empty restriction objects: a new workspace starts with no restrictions of its own.
            val restrictions = WorkspaceRestrictions()
            val notebookRestrictions = Notebook()

            val workspace = WorkspaceModel(
                    wsGuid, null, name, null, null, null,
                    null, 0, null, restrictions, notebookRestrictions,
                    null, null, true, description, type)

            // Creates the backing notebook under the workspace's name and tags it with the
            // workspace guid. The blocking result is the notebook's remote guid.
            val remoteNotebookGuid = NotebookManager(account).createBusinessNotebook(backingNotebookName, null,
                    false, workspace.guid, true).blockingGet() as String

            // Loads the local notebook object for that remote guid, and its guid becomes the
            // backing notebook guid stored in the workspace row.
            val backingNotebook = account.notebooks().getNotebookObject(remoteNotebookGuid, true)
            workspace.backingNotebookGuid = backingNotebook.guid

            // No row exists yet for the new guid, so saveWorkspace takes the insert branch, with
            // is_dirty set by saveDirtyWorkspace. Because restrictions are on, the new-workspaces
            // flag is left alone.
            saveDirtyWorkspace(workspace).blockingAwait()

            val meRecipientId = account.getUserId()

            val wsPrivilege = WorkspacePrivilege.EDIT_AND_MANAGE

            // The creating user is the only member, as a USER recipient with EDIT_AND_MANAGE
            // privilege.
            val meAsAdmin = WorkspaceMembershipModel(workspace.guid, RecipientType.USER,
                    meRecipientId.toLong(), meRecipientId, null, null, null, wsPrivilege)

            updateWorkspaceNotebooks(remoteNotebookGuid, listOf(meAsAdmin)).blockingAwait()

            CreateWorkspaceResult(workspace, backingNotebook)
        }.doOnError {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, it, "Failed to create workspace")
            }
        }.subscribeOn(Schedulers.io())

    }

    /**
     * Resolves the parent notebook guid of the linked notebook on the database scheduler, then
     * reads the restrictions of the workspace that links it.
     */
    override fun getWorkspaceSettings(linkedNotebookGuid: String): Single<Notebook> {
        return Single.fromCallable {
            account.notebooks().getParentNotebookGuid(linkedNotebookGuid)
        }.subscribeOn(EvernoteSchedulers.scheduler(false))
                .flatMap { getNotebookRestrictionsGivenByWorkspace(it) }

    }

    /**
     * Matches only the backing notebook column. A guid of any other notebook in the workspace
     * finds no row, and the Single fails.
     */
    override fun getWorkspaceGuid(notebookGuid: String): Single<String> {

        val query = ENQueryBuilder.db("workspaces")
                .select("guid")
                .whereEquals("backing_notebook_guid", notebookGuid)
        return query.observe(account, CursorConverter.STRING_CONVERTER).firstOrError()
    }

    /**
     * Emits one item per notebook linked to the workspace, each with its active notes. Each item's
     * time is the latest note update, or the notebook's own update time when it has no notes.
     * Items are sorted by that time in the requested direction.
     */
    override fun observeWorkspaces(guid: String, order: SortOrder): Observable<NotebookWorkspaceItem> {
        val single = Single.fromCallable {
            // Inner joins drop any linked notebook that has no remote_notebooks row. The row's
            // remote guid is then used as the linked notebook guid for the note query.
            val rows = ENQueryBuilder.db("workspaces w JOIN workspaces_to_notebook wtn ON w.guid = wtn.workspace_guid JOIN remote_notebooks r ON wtn.notebook_guid=r.notebook_guid")
                    .select("wtn.notebook_guid", "w.backing_notebook_guid", "r.guid", "r.share_name", "r.service_updated")
                    .whereEquals("w.guid", guid)
                    .query(account)
                    .map { ItemInWorkspaceRow(it.getString(0), it.getString(1), it.getString(2), it.getString(3), it.getLong(4)) }
            val workspaceNotebookItems: List<NotebookWorkspaceItem> = rows.map {
                val (notebookGuid, backingNotebookGuid, linkedNotebookGuid, notebookName, notebookUpdated) = it

                // Runs one extra query per notebook row, reading only notes with is_active=1.
                val linkedNotes = ENQueryBuilder.db("linked_notes")
                        .select("title", "guid", "updated")
                        .where("linked_notebook_guid=? AND is_active=1 ")
                        .args(linkedNotebookGuid)
                        .orderBy(when (order) {
                            // Notes with equal update times are ordered by title, ignoring case.
                            SortOrder.OLDEST_TO_NEWEST -> "updated ASC, title COLLATE NOCASE"
                            SortOrder.NEWEST_TO_OLDEST -> "updated DESC, title COLLATE NOCASE"
                        })
                        .query(account)
                        .map { NoteWorkspaceItem(it.getString(0), it.getString(1), it.getLong(2)) }

                // the most recently updated note, or the notebook itself when it has no notes
                val updated = if (linkedNotes.isEmpty()) notebookUpdated else linkedNotes.reduce { latest, note ->
                    if (latest.updatedOn < note.updatedOn) note else latest
                }.updatedOn
                // The last flag is true only for the backing notebook. For example, notes updated
                // at 5, 9 and 7 give the item updatedOn 9.
                NotebookWorkspaceItem(
                        notebookName,
                        linkedNotebookGuid,
                        updated,
                        linkedNotes,
                        notebookGuid == backingNotebookGuid)
            }
            var sortedItems = workspaceNotebookItems
            when (order) {
                // sortedWith is stable, so notebooks with equal times keep the order the join
                // returned them in.
                SortOrder.OLDEST_TO_NEWEST -> sortedItems = sortedItems.sortedWith(compareBy<NotebookWorkspaceItem> { it.updatedOn })
                SortOrder.NEWEST_TO_OLDEST -> sortedItems = sortedItems.sortedWith(compareByDescending<NotebookWorkspaceItem> { it.updatedOn })
            }
            sortedItems
        }
                .flattenAsObservable { it }
        // The scheduler is picked when this method is called, not on subscribe. If opening the
        // writable database throws IOException, the query runs on the io scheduler instead.
        return single.subscribeOn(try {
            EvernoteSchedulers.schedulerForDatabase(account.getDatabase().getWritableDatabase())
        } catch (e: IOException) {
            Schedulers.io()
        })
    }

    /**
     * Lists members in the order they joined (service_created ascending). As in countMembers,
     * members without a user_profile row are left out.
     */
    override fun getMembersAvatars(workspaceGuid: String): Single<List<Avatar>> {
        return ENQueryBuilder.db("workspaces_membership w join user_profile u on w.recipient_id=u.user_id")
                .select("w.recipient_id", "u.photo_url", "w.privilege", "w.service_created")
                .where("w.workspace_guid=?")
                .args(workspaceGuid)
                .orderBy("service_created ASC")
                .observe(account, CursorConverter { cursor ->
                    val avatar = Avatar()
                    avatar.userId = cursor.getInt(0)
                    avatar.photoUrl = cursor.getString(1)
                    avatar.privilege = cursor.getInt(2)

                    // Each lookup has its own try, so a failed user lookup still lets the email
                    // lookup run. A failure leaves only that field unset and is logged.
                    try {
                        avatar.user = EvernoteSession.getCachedUser(avatar.userId)
                    } catch (e: Exception) {
                        if (Logger.isLoggable(Log.ERROR, null)) {
                            Logger.log(Log.ERROR, null, null, "error getting user info for " + avatar.userId)
                        }
                    }

                    try {
                        val profile = UserProfileCache.getInstance()
                                .getProfile(account, avatar.userId.toString().toInt())
                        // Email is copied only when the profile has it set, otherwise the avatar's
                        // email stays as constructed.
                        if (profile.isSetEmail) {
                            avatar.email = profile.email
                        }
                    } catch (e: Exception) {
                        if (Logger.isLoggable(Log.ERROR, null)) {
                            Logger.log(Log.ERROR, null, null, "error getting email info for " + avatar.userId)
                        }
                    }
                    avatar
                })
                .toList()
    }

    /**
     * Yields -1 when no workspaces row has this guid. isWorkspaceMember depends on that value.
     */
    override fun getUsn(guid: String): Single<Int> = Single.fromCallable {
        ENQueryBuilder.db("workspaces")
                .select("usn")
                .whereEquals("guid", guid)
                .query(account)
                .first(CursorConverter.INT)
                .orElse(-1)
    }

    /**
     * Loads one workspace with its counts. Grouping by guid collapses the join rows, so count(*)
     * is the number of notebook links.
     */
    override fun getWorkspaceData(guid: String): Single<WorkspaceDataObject> {
        val query = ENQueryBuilder.db("workspaces JOIN workspaces_to_notebook ON guid = workspace_guid")
                .select("count(*)",
                        "guid",
                        "contact_id",
                        "name",
                        "backing_notebook_guid",
                        "service_created",
                        "service_updated",
                        "user_id",
                        "usn",
                        "sharing_update_counter",
                        "workspace_restrictions",
                        "notebook_restrictions",
                        "description_text",
                        "workspace_type"
                )
                .groupBy("guid")
                .where("guid = ?")
                .args(guid)

        return query.observe(account, CursorConverter<WorkspaceDataObject> { cursor ->
            val ws = workspaceFromCursor(cursor)
            val wsRestrictions = RestrictionsConverter.toWorkspaceRestrictions(
                    cursor.getInt(cursor.getColumnIndex("workspace_restrictions")))
            val notebookRestrictions = EvernoteSchedulers.toNotebookRestrictions(
                    cursor.getInt(cursor.getColumnIndex("notebook_restrictions")))

            // Runs a nested blocking query inside the row converter to fill in the member count.
            val memberCount = countMembers(ws.guid).blockingGet()
            // One is subtracted from the link count. For example, 4 linked notebooks give
            // notebookCount 3.
            val notebookCount = cursor.getInt(0) - 1
            // The backing notebook guid is mapped to its linked guid before notes are counted.
            val backingNotebook = account.notebooks().getLinkedNotebookGuid(ws.getBackingNotebookGuid())
            val noteCount = account.notebooks().countNotesInNotebook(backingNotebook, true, true)

            WorkspaceDataObject(ws,
                    notebookCount, noteCount, memberCount, wsRestrictions, notebookRestrictions)
        }).firstOrError()
    }

    /**
     * Exposes the save relay. See saveWorkspace for which saves reach it.
     */
    override fun observeWorkspaceChanges(): Observable<WorkspaceModel> = workspaceRelay

    /**
     * Emits every row whose is_dirty column equals "1", such as rows written by
     * saveDirtyWorkspace.
     */
    override fun getDirtyWorkspaces(): Observable<WorkspaceModel> = ENQueryBuilder.db("workspaces")
            .whereEquals("is_dirty", "1")
            .observe(account, CursorConverter { WorkspaceModel.fromCursor(it) })

    /**
     * Completes empty when no row matches. saveWorkspace uses that empty case to tell an insert
     * from an update.
     */
    override fun observeWorkspace(guid: String): Maybe<WorkspaceModel> = ENQueryBuilder.db("workspaces")
            .whereEquals("guid", guid)
            .observe(account, CursorConverter { WorkspaceModel.fromCursor(it) })
            .firstElement()

    /**
     * Rows stop appearing here once leaveWorkspace sets needs_catch_up to 0.
     */
    override fun getWorkspacesNeedingCatchUp(): Observable<WorkspaceModel> = ENQueryBuilder.db("workspaces")
            .whereEquals("needs_catch_up", 1.toString())
            .observe(account, CursorConverter { WorkspaceModel.fromCursor(it) })

    /**
     * Writes the count that observeNoteCount reads back. Nothing changes when the guid has no row.
     */
    override fun setWorkspaceUpdateCount(workspaceGuid: String, updateCount: Int) {
        val cw = ContentWriter.forAccount(account)
        cw.table("workspaces")
        cw.value("workspace_update_count", updateCount)
        cw.where("guid=?", workspaceGuid)
        cw.update()
    }

    /**
     * With the backing notebook included, returns all linked notebooks newest first. Otherwise it
     * calls itself with false and filters out the backing guid. If the workspace is unknown, the
     * empty Maybe makes the result an empty stream.
     */
    override fun getNotebooksInWorkspace(workspaceGuid: String, excludeBackingNotebook: Boolean): Observable<NotebookModel> {
        if (!excludeBackingNotebook) {
            return ENQueryBuilder.db("remote_notebooks rnb join workspaces_to_notebook wtn on rnb.notebook_guid=wtn.notebook_guid")
                    .select("rnb.*")
                    .where("wtn.workspace_guid=?")
                    .args(workspaceGuid)
                    .orderBy("rnb.service_updated DESC")
                    .observe(account, CursorConverter { NotebookModel.fromCursor(it, true) })
        }
        return getBackingNotebookGuid(workspaceGuid)
                .flatMapObservable { backingNotebookGuid ->
                    getNotebooksInWorkspace(workspaceGuid, false)
                            .filter { notebook -> notebook.guid != backingNotebookGuid }
                }
    }

    /**
     * Same as getWorkspaceData, but it finds the workspace through any notebook linked to it,
     * using the subquery. description_text and workspace_type are not selected, so those fields
     * stay unset.
     */
    override fun getWorkspaceDataObject(notebookGuid: String): Single<WorkspaceDataObject> {
        val query = ENQueryBuilder.db("workspaces JOIN workspaces_to_notebook ON guid = workspace_guid")
                .select("count(*)",
                        "guid",
                        "contact_id",
                        "name",
                        "backing_notebook_guid",
                        "service_created",
                        "service_updated",
                        "user_id",
                        "usn",
                        "sharing_update_counter",
                        "workspace_restrictions",
                        "notebook_restrictions"
                )
                .groupBy("guid")
                .where("guid = (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = ?)")
                .args(notebookGuid)
        // notebookCount again subtracts one from the number of links, and the member count is
        // fetched by a nested blocking query.
        val workspaceData = query.observe(account, CursorConverter<WorkspaceDataObject> { cursor ->
            val ws = workspaceFromCursor(cursor)
            val wsRestrictions = RestrictionsConverter.toWorkspaceRestrictions(
                    cursor.getInt(cursor.getColumnIndex("workspace_restrictions")))
            val notebookRestrictions = EvernoteSchedulers.toNotebookRestrictions(
                    cursor.getInt(cursor.getColumnIndex("notebook_restrictions")))

            val memberCount = countMembers(ws.guid).blockingGet()
            val notebookCount = cursor.getInt(0) - 1
            val backingNotebook = account.notebooks().getLinkedNotebookGuid(ws.getBackingNotebookGuid())
            val noteCount = account.notebooks().countNotesInNotebook(backingNotebook, true, true)

            WorkspaceDataObject(ws,
                    notebookCount, noteCount, memberCount, wsRestrictions, notebookRestrictions)
        }).firstOrError()
        return workspaceData
    }

    /**
     * Removes the workspace row, then its notebook links, then its memberships, as three separate
     * writes. A fresh writer is taken for the second table.
     */
    override fun deleteWorkspace(workspaceGuid: String) {
        var cw = ContentWriter.forAccount(account)

        cw.table("workspaces")
        cw.where("guid=?", workspaceGuid)
        cw.delete()

        cw = ContentWriter.forAccount(account)

        cw.table("workspaces_to_notebook")
        cw.where("workspace_guid=?", workspaceGuid)
        cw.delete()
        deleteMemberships(workspaceGuid)

    }

    /**
     * Replaces all membership rows of the workspace with the given list. An empty list leaves the
     * workspace with no members.
     */
    override fun updateWorkspaceNotebooks(guid: String, workspaceMembershipModelList:
    List<WorkspaceMembershipModel>): Completable {
        return Completable.fromAction {
            val writeableDatabase = account.getDatabase().getWritableDatabase()
            try {
                writeableDatabase.beginTransaction()

                deleteMemberships(guid)
                for (workspaceMemberShipModel in workspaceMembershipModelList) {
                    writeableDatabase.replace(
                            "workspaces_membership",
                            null, workspaceMemberShipModel.asContentValues())
                }
                // Marked successful only after every replace succeeds. An exception skips this
                // line, so endTransaction rolls back the writes made through this handle.
                writeableDatabase.setTransactionSuccessful()
            } finally {
                writeableDatabase.endTransaction()
            }
        }.subscribeOn(EvernoteSchedulers.scheduler(false))
    }

    /**
     * Returns the share_name of the backing notebook's remote row rather than workspaces.name, and
     * fails when that row is missing.
     */
    override fun getWorkspaceName(workspaceGuid: String): Single<String> {
        val query = ENQueryBuilder.db("remote_notebooks")
                .select("share_name")
                .where("notebook_guid = (SELECT backing_notebook_guid FROM workspaces WHERE guid = ?)")
                .args(workspaceGuid)
                .observe(account, CursorConverter.STRING_CONVERTER)
        return query.firstOrError()

    }

    /**
     * Only clears needs_catch_up. The row, its links and its memberships stay in place.
     */
    override fun leaveWorkspace(workspaceGuid: String) {

        val cw = ContentWriter.forAccount(account)
        cw.table("workspaces")
        cw.value("needs_catch_up", 0)
        cw.where("guid=?", workspaceGuid)

        cw.update()

    }

    /**
     * Emits every workspace that has a remote row for its backing notebook, sorted by name
     * ignoring case. Note counts go through the remote guid of the backing notebook. The member
     * count starts at 0 and is filled in by the concatMap, which keeps the row order.
     */
    override fun observeWorkspaceCount(): Observable<WorkspaceDataObject> = ENQueryBuilder.db("workspaces w JOIN workspaces_to_notebook wtn ON w.guid = wtn.workspace_guid JOIN remote_notebooks rnb ON rnb.notebook_guid=w.backing_notebook_guid")
            .select("count(*)",
                    "w.guid",
                    "w.contact_id",
                    "w.name",
                    "w.backing_notebook_guid",
                    "w.service_created",
                    "w.service_updated",
                    "w.user_id",
                    "w.usn",
                    "w.sharing_update_counter",
                    "w.workspace_restrictions",
                    "w.notebook_restrictions",
                    "rnb.guid AS backing_notebook_remote_guid"
            )
            .groupBy("w.guid")
            .orderBy("name COLLATE NOCASE")
            .observe(account, CursorConverter<WorkspaceDataObject> { cursor ->
                val ws = workspaceFromCursor(cursor)
                // The alias gives the remote notebook's guid a unique column name, since both
                // joined tables have a guid column.
                val backingNotebookRemoteGuid = cursor.getString(cursor.getColumnIndex("backing_notebook_remote_guid"))
                var noteCount: Int
                try {
                    noteCount = account.notebooks().countNotesInNotebook(backingNotebookRemoteGuid, true, true)
                } catch (e: Throwable) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, e, "error while getting note count")
                    }
                    // A failed count does not break the stream: the workspace is still emitted,
                    // with 0 notes.
                    noteCount = 0
                }

                // As elsewhere, one is subtracted from the number of notebook links.
                val workspaceDataObject = WorkspaceDataObject(ws, (cursor.getInt(0) - 1), noteCount, 0,
                        RestrictionsConverter.toWorkspaceRestrictions(
                                cursor.getInt(cursor.getColumnIndex("workspace_restrictions"))),
                        EvernoteSchedulers.toNotebookRestrictions(
                                cursor.getInt(cursor.getColumnIndex("notebook_restrictions"))))
                workspaceDataObject
            })
            .concatMap { workspaceData ->
                Single.zip(Single.just(workspaceData), countMembers(workspaceData.workspace.guid),
                        BiFunction<WorkspaceDataObject, Int, WorkspaceDataObject> { data, memberCount ->
                            data.memberCount = memberCount
                            // The member count is written into the same object before it is
                            // emitted.
                            data
                        }).toObservable()
            }

    /**
     * True when a workspaces row exists for the guid. A stored usn of -1 would also read as false.
     */
    override fun isWorkspaceMember(workspaceGuid: String): Single<Boolean> {
        return getUsn(workspaceGuid).map { it != -1 }
    }

    /**
     * Sets the dirty flag on the caller's own model object, then saves it as owner with
     * restrictions on. On update, the usn test is therefore bypassed, but the permission and
     * format checks apply.
     */
    override fun saveDirtyWorkspace(workspaceModel: WorkspaceModel): Completable {
        workspaceModel.isDirty = true
        return saveWorkspace(workspaceModel, ownerOrAdmin = true, workspaceGuid = workspaceModel.guid, inTransaction = false, applySettingsRestrictions = true)
    }

    /**
     * Reads workspace_update_count as written by setWorkspaceUpdateCount, and completes empty for
     * an unknown guid.
     */
    override fun observeNoteCount(workspaceGuid: String): Maybe<Int> = ENQueryBuilder.db("workspaces")
            .select("workspace_update_count")
            .where("guid=?")
            .args(workspaceGuid)
            .observe(account, CursorConverter.INT).firstElement()

    /**
     * Carries the workspace guid and the account in the extras and targets the members screen.
     */
    override fun createWorkspaceIntent(guid: String): Intent {
        val intent = Intent()
        intent.putExtra("EXTRA_WORKSPACE_GUID", guid)
        GlobalServices.accountManager().putAccountInIntent(intent, account)
        val context = Evernote.getAppContext()
        if (TabletDetector.isTablet()) {
        }
        intent.setClass(context, WorkspaceMembersActivity::class.java)
        return intent
    }

    /**
     * One row of the notebook join in observeWorkspaces. Its component order matches the select
     * column order, which the destructuring there relies on.
     */
    private data class ItemInWorkspaceRow(
            val notebookGuid: String,
            val backingNotebookGuid: String,
            val linkedNotebookGuid: String,
            val notebookName: String,
            val notebookUpdated: Long)

}
