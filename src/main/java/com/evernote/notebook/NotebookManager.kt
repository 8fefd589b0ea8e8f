/*
 * Creates personal and business notebooks and edits existing ones by writing rows through the
 * account's sync state provider, each inside a Single that runs on the IO scheduler. Every path
 * first checks the name and any stack against the same length and character pattern, then builds
 * ContentValues and writes them; on success it requests a sync and broadcasts the change. A
 * business notebook placed in a workspace takes on that workspace's restrictions before the
 * insert. Linked-notebook edits bring their workspace association into line afterwards. Creation
 * failures are logged and passed on, while update failures become false.
 */
package com.evernote.notebook

import android.content.ContentValues
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import app.util.sendEvernoteBroadcast
import com.evernote.Evernote
import com.evernote.client.AbstractAccount
import com.evernote.client.EvernoteService
import com.evernote.client.LinkedNotebookDuplicates
import com.evernote.client.SyncService
import com.evernote.provider.NoteQueries
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.render.DbSchedulers
import com.evernote.account.CanMoveToContainerRestrictions
import com.evernote.account.CanMoveToContainerValue as ContainerPrivilege
import com.evernote.ui.helper.CursorRow
import com.evernote.util.AppLocator as GlobalServices
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import logging.core.Logger
import java.util.regex.Pattern

/**
 * Creates and updates notebooks of the given account in the local database.
 */
class NotebookManager(private val account: AbstractAccount) {

    /**
     * Creates a business notebook, optionally placed in a workspace, and emits its guid.
     * Fails with [IllegalArgumentException] when the name or the stack does not match the name pattern.
     */
    fun createBusinessNotebook(name: String,
                               stack: String?,
                               fullSync: Boolean,
                               workspaceGuid: String?,
                               markSynced: Boolean): Single<String> {
        // Nothing runs until subscription. subscribeOn moves the body, including its blocking
        // workspace lookups, onto the IO scheduler, and the downstream doOnSuccess and doOnError
        // run on that thread when the emitter fires.
        return Single.create<String> { emitter ->
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(
                    Log.DEBUG,
                    null,
                    null,
                    "createBusinessNotebook()::name=" + name + "::stack=" + stack
                )
            }
            // Accepts 1 to 100 characters. The first and last may not be control or separator
            // characters, and up to 98 inner ones may not be control, line or paragraph
            // separators, so inner spaces are allowed. For example, "Q3 Plans" matches, while "
            // Plans" or a 101-character name does not.
            val pattern =
                Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$")
            // A null stack skips its check, but an empty stack fails because the pattern needs at
            // least one character.
            if (!pattern.matcher(name).matches() || stack != null && !pattern.matcher(stack).matches()) {
                emitter.tryOnError(IllegalArgumentException("Name didn't pass regex"))
                return@create
            }
            val cv = EvernoteService.createBusinessNotebookValues(name, stack, account, fullSync)
            // One timestamp serves as the sort order and both service times, so a new notebook
            // starts with its created time equal to its updated time.
            val nbOrder = System.currentTimeMillis()
            cv.put("nb_order", nbOrder)
            cv.put("service_created", nbOrder)
            cv.put("service_updated", nbOrder)
            // Stores the row as not dirty with usn 1 instead of leaving it flagged as changed.
            if (markSynced) {
                cv.put("dirty", false)
                cv.put("usn", 1)
            }
            // A null guid, or one the store resolves to nothing, skips every workspace check
            // below.
            val resolvedWorkspaceGuid = findWorkspaceGuid(workspaceGuid)
            if (resolvedWorkspaceGuid != null) {
                val workspace = account.spaceStore.observeWorkspace(resolvedWorkspaceGuid).blockingGet()
                val workspaceRestrictions = workspace?.workspaceRestrictions
                if (workspaceRestrictions != null) {
                    // Creation in a workspace that forbids new notebooks fails before anything is
                    // written.
                    if (workspaceRestrictions.isNoCreateNotebooks) {
                        emitter.tryOnError(IllegalStateException("No permissions to create notebook in this workspace"))
                        return@create
                    }

                    // The permissions integer set by the values builder is decoded, tightened to
                    // match the workspace, and written back as an integer at the end of this
                    // block.
                    val nbPermissions = cv.getAsInteger("permissions")
                    val nbRestrictions = DbSchedulers.toNoteRestrictions(nbPermissions)

                    // For example, a workspace that forbids moving notebooks gives the new
                    // notebook an INSUFFICIENT_CONTAINER_PRIVILEGE move restriction.
                    if (workspaceRestrictions.isNoCanMoveNotebook) {
                        val canMove = CanMoveToContainerRestrictions()
                        canMove.canMoveToContainer = ContainerPrivilege.INSUFFICIENT_CONTAINER_PRIVILEGE
                        nbRestrictions.canMoveToContainerRestrictions = canMove
                    }

                    if (workspaceRestrictions.isNoManageShares) {
                        nbRestrictions.setNoShareNotes(true)
                        nbRestrictions.setNoShareNotesWithBusiness(true)
                        nbRestrictions.setNoCreateSharedNotebooks(true)
                    }

                    cv.put("permissions", DbSchedulers.fromNoteRestrictions(nbRestrictions))
                }
            }

            // If the subscriber has gone away by this point, nothing is inserted and nothing is
            // emitted.
            if (!emitter.isDisposed) {
                val response = account.syncStateProvider.insert(NoteProviderUris.LinkedNotebooks.linkedNotebooks, cv)
                if (response != null) {
                    resolvedWorkspaceGuid?.also {
                        // Runs only after a successful insert and blocks, so the association
                        // exists before the guid is emitted.
                        account.linkedProvider.updateWorkspaceAssociation(cv.getAsString("notebook_guid"), it, true).blockingAwait()
                    }
                    val notebookGuid = cv.getAsString("notebook_guid")
                    // onSuccess runs the downstream broadcast synchronously, so subscribers get
                    // the guid before the counts update, offline setting and sync below are
                    // started.
                    emitter.onSuccess(notebookGuid)
                    Evernote.updateCountsInBackground(account, true, false, false, false, false, false)
                    if (fullSync) {
                        account.linkedProvider.setNotebookOffline(notebookGuid, true, true)
                    }
                    sendSyncRequest()
                } else {
                    // A null insert result means no row was written, so no association, broadcast
                    // or sync follows.
                    emitter.tryOnError(IllegalStateException("Couldn't create business notebook"))
                }
            }

        }.subscribeOn(Schedulers.io())
            .doOnError(BusinessNotebookErrorHandler(name))
            .doOnSuccess { notebookGuid ->
                sendNotebookUpdatedBroadcast(notebookGuid, name, true)
            }
    }

    /**
     * Creates a personal notebook and emits its guid.
     * Fails with [IllegalArgumentException] when the name or the stack does not match the name pattern.
     *
     * @param name          name of the notebook
     * @param stack         name of the stack the notebook belongs to
     * @param realtimeShare whether the created notebook is refreshed right away
     */
    fun createNotebook(name: String, stack: String?, realtimeShare: Boolean): Single<String> {
        // Follows the same flow as the business variant but without workspace handling, and reads
        // the new guid from the guid column rather than notebook_guid.
        return Single.create<String> { emitter ->
            val pattern: Pattern = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$")
            if (!pattern.matcher(name).matches() || stack != null && !pattern.matcher(stack).matches()) {
                emitter.tryOnError(IllegalArgumentException("Name didn't pass regex"))
                return@create
            }
            val nbOrder = System.currentTimeMillis()
            val values = EvernoteService.createNotebookValues(name, stack, realtimeShare)
            values.put("nb_order", nbOrder)
            values.put("service_created", nbOrder)
            values.put("service_updated", nbOrder)
            if (!emitter.isDisposed) {
                val response = account.syncStateProvider.insert(NoteProviderUris.Notebooks.notebooks, values)
                if (response != null) {
                    val notebookGuid = values.getAsString("guid")
                    emitter.onSuccess(notebookGuid)
                    Evernote.updateCountsInBackground(account, true, false, false, false, false, false)
                    if (realtimeShare) {
                        account.linkedProvider.setNotebookOffline(notebookGuid, false, true)
                    }
                    sendSyncRequest()
                } else {
                    emitter.tryOnError(IllegalStateException("Couldn't create notebook"))
                }
            }
        }.subscribeOn(Schedulers.io())
            .doOnError(NotebookErrorHandler(name))
            .doOnSuccess { notebookGuid ->
                sendNotebookUpdatedBroadcast(notebookGuid, name, true)
            }
    }

    /**
     * Starts a sync with fixed options; the last argument is a source label built from this
     * class's name.
     */
    private fun sendSyncRequest() {
        val context = Evernote.getAppContext()
        val options = SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP)
        SyncService.startSync(context, options, "Evernote service(1)," + NotebookManager::class.java.name)
    }

    /**
     * Tells listeners about a created or renamed notebook; the intent carries the account together
     * with the guid, the name and whether the notebook is new.
     */
    private fun sendNotebookUpdatedBroadcast(guid: String?, name: String?, isNew: Boolean) {
        val context = Evernote.getAppContext()
        val intent = Intent("com.obnevio.voicenote.action.NOTEBOOK_LOCAL_UPDATED")
            .also { GlobalServices.accountManager().putAccountInIntent(it, account) }
            .also { it.putExtra("guid", guid) }
            .also { it.putExtra("EXTRA_IS_NEW_NOTEBOOK", isNew) }
            .also { it.putExtra("name", name) }
        context.sendEvernoteBroadcast(intent)
    }

    /**
     * Resolves the guid of the workspace a notebook is placed in, or null when none is given.
     */
    private fun findWorkspaceGuid(workspaceGuid: String?): String? {
        // Returns null without any lookup when no guid is given; otherwise it blocks on the
        // workspace store and returns the guid that the store reports.
        return if (workspaceGuid != null) {
            account.spaceStore.observeWorkspace(workspaceGuid).map { it.guid }.blockingGet()
        } else {
            null
        }
    }

    /**
     * Renames a notebook, updates its stack and, for linked notebooks, its workspace.
     * Emits whether the notebook was updated; errors are turned into false.
     */
    fun updateNotebook(guid: String, newName: String, stack: String?, isMine: Boolean, workspaceGuid: String?): Single<Boolean> {
        // The name check comes first, so a rejected name ends as false through onErrorReturn
        // before anything is written.
        return Single.create<Boolean> { emitter ->
            val pattern: Pattern = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$")
            if (!pattern.matcher(newName).matches() || stack != null && !pattern.matcher(stack).matches()) {
                emitter.tryOnError(IllegalArgumentException("Name didn't pass regex"))
                return@create
            }
            val values = ContentValues()
            // stack is stored even when null, which clears the stored stack, and every edit marks
            // the row dirty.
            values.put("stack", stack)
            values.put("dirty", true)
            if (isMine) {
                // Reads the stored share name and stack so that only fields that really change are
                // flagged; if no row is found, no field flag is set.
                val row = NoteQueries.newUriQuery(NoteProviderUris.LinkedNotebooks.withPath(guid))
                    .setProjection(
                        "share_name",
                        "stack"
                    )
                    .execute(account)
                    .map(CursorRow.CONVERTER)
                    .firstOrNull()
                if (row != null) {
                    val rowShareName = row.getString(0)
                    val rowStack = row.getString(1)
                    // TextUtils.equals treats two nulls as equal. For example, a stored share name
                    // "A" renamed to "B" sets share_name_dirty, while a null stack left unchanged
                    // does not set stack_dirty.
                    if (!TextUtils.equals(rowShareName, newName)) {
                        values.put("share_name_dirty", true)
                    }
                    if (!TextUtils.equals(rowStack, stack)) {
                        values.put("stack_dirty", true)
                    }
                }
                values.put("share_name", newName)
                // The notebook's workspace link is read before the update. A notebook that backs
                // its workspace is reported as not updated.
                val oldWorkspaceGuid: String? = account.linkedProvider.getParentNotebookGuid(guid)
                val linkedWorkspaceGuid = account.linkedProvider.observeWorkspaceGuids(oldWorkspaceGuid).blockingGet()

                val linkedWorkspace = if (linkedWorkspaceGuid == null) null else account.spaceStore.observeWorkspace(linkedWorkspaceGuid).blockingGet()
                if (linkedWorkspace != null && TextUtils.equals(linkedWorkspace.backingNotebookGuid, oldWorkspaceGuid)) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, null, "Cannot edit backing notebook! exiting")
                    }
                    emitter.onSuccess(false)
                    return@create
                }
                // Duplicate share entries are updated before the row itself, and this happens even
                // if the update below matches no rows.
                LinkedNotebookDuplicates.updateDuplicateShareInfo(account, guid, newName, stack)
                val numUpdated: Int = account.syncStateProvider
                    .update(NoteProviderUris.LinkedNotebooks.linkedNotebooks, values, "guid=?", arrayOf(guid))
                // Success means at least one row matched the guid; the workspace step below runs
                // either way.
                val success = numUpdated > 0
                val newWorkspaceGuid = findWorkspaceGuid(workspaceGuid)
                // The association changes only when the resolved target differs from the current
                // link. Passing a null workspaceGuid while a link exists hands null to
                // updateWorkspaceAssociation.
                if (!TextUtils.equals(linkedWorkspaceGuid, newWorkspaceGuid)) {
                    account.linkedProvider.updateWorkspaceAssociation(oldWorkspaceGuid, newWorkspaceGuid, true).blockingAwait()
                }
                emitter.onSuccess(success)
            } else {
                // Notebooks that are not mine keep the name in the name column of the notebooks
                // table, without per-field dirty flags.
                values.put("name", newName)
                val numUpdated: Int = account.syncStateProvider
                    .update(NoteProviderUris.Notebooks.notebooks, values, "guid=?", arrayOf(guid))
                emitter.onSuccess(numUpdated > 0)
            }
        }.subscribeOn(Schedulers.io())
            .onErrorReturn(NotebookUpdateErrorHandler(guid))
            .doOnSuccess { isSuccess ->
                if (isSuccess) {
                    // A sync is requested only for true. The broadcast that follows is sent for
                    // true and false alike, because errors were already turned into values.
                    sendSyncRequest()
                }
            }.doOnEvent { isSuccess, throwable ->
                sendNotebookUpdatedBroadcast(guid, newName, false)
            }
    }

    /**
     * Only logs at warn level; doOnError does not consume the error, so the subscriber still
     * receives it.
     */
    private class BusinessNotebookErrorHandler(private val name: String) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, throwable, "Couldn't create business notebook $name")
            }
        }
    }

    /**
     * Logs personal notebook failures in the same way; the error still reaches the subscriber.
     */
    private class NotebookErrorHandler(private val name: String) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, throwable, "Couldn't create notebook $name")
            }
        }
    }

    /**
     * Logs the failure and supplies false as the emitted value in place of the error, so the
     * update Single never fails.
     */
    private class NotebookUpdateErrorHandler(private val guid: String) : Function<Throwable, Boolean> {
        override fun apply(throwable: Throwable): Boolean {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, throwable, "Cannot update notebook with guid: $guid")
            }
            return false
        }
    }
}
