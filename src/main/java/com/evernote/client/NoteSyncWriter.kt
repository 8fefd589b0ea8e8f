package com.evernote.client

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import app.util.BroadcastUtils
import com.evernote.Evernote
import com.evernote.android.room.notebook.NotebookPrivilege
import com.evernote.edam.error.EdamNotFoundException
import com.evernote.edam.error.AppFeedbackInfo
import com.evernote.account.Note
import com.evernote.account.NoteResource
import com.evernote.breadcrumbs.BreadcrumbLog
import com.evernote.note.composer.draft.EditingSessionManager
import com.evernote.provider.NoteQueries
import com.evernote.provider.NotebookUtil
import com.evernote.provider.ProviderUtils
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.publicinterface.broadcast.ContentClass
import com.evernote.publicinterface.broadcast.NoteBroadcaster
import com.evernote.resources.ResourceUtil
import com.evernote.search.SearchIndex
import com.evernote.sync.base.logging.tagged.Logger
import com.evernote.sync.query.CursorConverter
import com.evernote.sync.query.Query
import com.evernote.util.AppLocator
import com.evernote.util.NotificationHelper
import com.evernote.util.ReminderUtil
import java.util.regex.Pattern

class NoteSyncWriter private constructor() {

    companion object {
        protected val LOG = Logger.forClass(NoteSyncWriter::class.java)
        private val LINKED_NOTE_COLUMNS = arrayOf("dirty", "content_hash", "content_length", "latitude", "longitude", "cached", "updated", "usn", "linked_notebook_guid", "task_due_date", "task_date", "task_complete_date", "content_class")
        private val NOTE_COLUMNS = arrayOf("dirty", "content_hash", "content_length", "latitude", "longitude", "cached", "updated", "usn", "notebook_guid", "task_due_date", "task_date", "task_complete_date", "content_class")
        val ADDRESS_FIELDS = arrayOf("city", "state", "country")
        private val SOURCE_URL_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$")

        fun hasDirtyResources(account: AbstractAccount, guid: String, linked: Boolean): Boolean {
            var query: Cursor? = null
            // Resources are matched on dirty = 1, meaning they still have local changes to upload.
            val selectionArgs = arrayOf(1.toString())
            try {
                query = if (linked) {
                    account.notebookProvider.query(Uri.withAppendedPath(NoteProviderUris.LinkedNotes.CONTENT_URI, "$guid/resources"), null, "dirty = ?", selectionArgs, null)
                } else {
                    account.notebookProvider.query(Uri.withAppendedPath(NoteProviderUris.Notes.EVERNOTE_URI, "$guid/resources"), null, "dirty = ?", selectionArgs, null)
                }
                if (query != null) {
                    // Any single dirty resource is enough. A null cursor counts as none.
                    return if (query.count > 0) true else false
                }
                return false
            } finally {
                query?.close()
            }
        }

        private fun broadcastResourceUpdated(account: AbstractAccount, resource: NoteResource) {
            val resourceGuid = resource.guid
            val noteGuid = ResourceUtil.queryNoteGuid(account, resourceGuid, false)
            ProviderUtils.clearHtml(account, noteGuid, false)
            val resourceUpdatedIntent = Intent("com.obnevio.voicenote.action.ACTION_RESOURCE_UPDATED")
            resourceUpdatedIntent.putExtra("guid", resourceGuid)
            resourceUpdatedIntent.putExtra("note_guid", noteGuid)
            resourceUpdatedIntent.putExtra("usn", resource.updateSequenceNum)
            AppLocator.accountManager().putAccountInIntent(resourceUpdatedIntent, account)
            BroadcastUtils.sendOrderedEvernoteBroadcast(Evernote.getAppContext(), resourceUpdatedIntent)
        }

        private fun broadcastNoteUpdated(context: Context, guid: String, tagsChanged: Boolean) {
            val broadcastIntent = Intent("com.obnevio.voicenote.action.NOTE_UPDATED_INTERNAL")
            broadcastIntent.putExtra("guid", guid)
            if (tagsChanged) {
                broadcastIntent.putExtra("EXTRA_TAGS_CHANGED", true)
            }
            BroadcastUtils.sendOrderedEvernoteBroadcast(context, broadcastIntent)
        }

        @Throws(Exception::class)
        fun updateNoteSizes(account: AbstractAccount) {
            val db = account.getDatabase().writableDatabase
            val editingSessionManager = EditingSessionManager.getInstance()
            // The lock on the session manager is held for the whole pass. The lock check and the
            // size writes are therefore not interleaved with another caller that locks the same
            // manager.
            synchronized(editingSessionManager) {
                // Sizes are recomputed only when no editing session holds locks and the app is not
                // visible. This keeps the bulk update away from notes being edited or shown.
                if (editingSessionManager.hasLocks() || AppLocator.visibility().isVisible()) {
                    return
                }
                val cv = ContentValues()
                val args = arrayOfNulls<String>(1)
                var cursor: Cursor? = null
                try {
                    var query = NoteQueries.newUriQuery(NoteProviderUris.Notebooks.CONTENT_URI).columns("guid")

                    if (query == null) {
                        throw NullPointerException()
                    }
                    // A closed account yields no cursor, and the pass does nothing.
                    if (account.isOpen) {
                        cursor = query.execute(account.getNotebookProvider())
                    }
                    if (cursor != null && cursor!!.moveToFirst()) {
                        do {
                            val guid = cursor!!.getString(0)
                            // The -1 fallback means no sum came back for this notebook; its stored
                            // size is then left unchanged instead of being overwritten.
                            val size = (Query.forTable("notes").select("SUM(size)").where("notebook_guid", guid).fetch(db).convert(CursorConverter.LONG_CONVERTER).orElse(-1L)) as Long
                            if (size != -1L) {
                                cv.clear()
                                cv.put("size", size)
                                args[0] = guid
                                account.getSyncStateProvider().update(NoteProviderUris.Notebooks.CONTENT_URI, cv, "guid=?", args)
                            }
                        } while (cursor!!.moveToNext())
                    }
                } finally {
                    cursor?.close()
                }
            }
        }

        @Throws(Exception::class)
        fun revokeLinkedNotebook2(account: AbstractAccount, session: EvernoteSession, notebookGuid: String) {
            // An empty notebook guid is ignored, with no query and no delete.
            if (TextUtils.isEmpty(notebookGuid)) {
                return
            }
            var cursor: Cursor? = null
            var hasCursor = false
            try {
                cursor = account.notebookProvider.query(NoteProviderUris.LinkedNotebooks.CONTENT_URI, arrayOf("guid"), "notebook_guid=? AND sync_mode=?", arrayOf(notebookGuid, NotebookPrivilege.REVOKED.value.toString()), null)
                if (cursor != null && cursor!!.moveToFirst()) {
                    hasCursor = true
                    val linkedNotebookGuid = cursor!!.getString(0)
                    try {
                        val linkedNotebook = account.getLinkedProvider().getLinkedNotebookInfo(linkedNotebookGuid)
                        // A linked notebook that belongs to the current business account is
                        // unlinked through the business session. Every other case, including
                        // missing info, goes through the personal session by guid.
                        if (linkedNotebook != null && account.getSessionInfo().isCurrentBusiness(linkedNotebook.linkedNotebook.businessId)) {
                            session.getBusinessSession(Evernote.getAppContext()).unlinkLinkedNotebook(linkedNotebook.linkedNotebook)
                        } else {
                            session.unlinkLinkedNotebook(linkedNotebookGuid)
                        }
                    } catch (e: EdamNotFoundException) {
                        LOG.error("revokeLinkedNotebook()::error", e)
                        // A linked notebook already gone on the server still gets its local rows removed
                        if ("LinkedNotebook.guid" != e.identifier) {
                            return
                        }
                    } catch (e: AppFeedbackInfo) {
                        LOG.error("revokeLinkedNotebook()::error", e)
                    }

                }
            } finally {
                cursor?.close()
            }
            // Local linked-notebook rows are deleted only when a revoked row was found. An
            // EdamUserException still reaches this delete. An EdamNotFoundException for anything
            // other than the linked notebook's guid returns first, so the rows stay.
            if (hasCursor) {
                account.getNoteProvider().delete(NoteProviderUris.LinkedNotebooks.CONTENT_URI, "notebook_guid=? AND sync_mode=?", arrayOf(notebookGuid, NotebookPrivilege.REVOKED.value.toString()))
            }
        }

        internal fun removeAlreadyManagedResources(notes: Collection<Note>, resourceMap: MutableMap<String, NoteResource>) {
            LOG.debug("removedAlreadyManagedResources()", null)
            // With an empty map there is nothing to prune, so the notes are not walked.
            if (!resourceMap.isEmpty()) {
                for (note in notes) {
                    val resources = note.resources
                    if (resources != null) {
                        for (r in resources) {
                            val stored = resourceMap[r.guid]
                            // An entry is dropped only when a note already carries that resource
                            // at the same update sequence number. What remains in the map is
                            // resources that are new or whose number changed.
                            if (stored != null && stored.updateSequenceNum == r.updateSequenceNum) {
                                resourceMap.remove(r.guid)
                            }
                        }
                    }
                }
            }
        }

        fun sanitizeNoteAttributes(note: Note): Note {
            val attributes = note.attributes
            // Control characters are stripped from the JSON stored under that content-class key in
            // the application data, provided the full map is present and non-empty.
            if (!(attributes == null || attributes!!.applicationData == null)) {
                val appData = attributes!!.applicationData
                if (appData.isSetFullMap) {
                    val fullMap = appData.fullMap
                    if (!(fullMap == null || fullMap.isEmpty())) {
                        val snoteJson = fullMap[ContentClass.SAMSUNG_SNOTE.toString()]
                        if (!TextUtils.isEmpty(snoteJson)) {
                            fullMap.put(ContentClass.SAMSUNG_SNOTE.toString(), snoteJson!!.replace("\\p{Cc}".toRegex(), ""))
                        }
                    }
                }
            }
            // A source URL must be 1 to 4096 characters with no control, line-separator or
            // paragraph-separator characters. Otherwise it is cleared rather than kept.
            if (!(attributes == null || attributes.sourceURL == null)) {
                if (!SOURCE_URL_PATTERN.matcher(attributes.sourceURL).matches()) {
                    attributes.sourceURL = null
                }
            }
            return note
        }

        fun repairNotebookName(account: AbstractAccount, name: String?, linked: Boolean): String? {
            return repairNotebookNameWithOptions(account, name, linked, true)
        }

        fun repairNotebookNameWithOptions(account: AbstractAccount, name: String?, linked: Boolean, trim: Boolean): String? {
            var name = name
            BreadcrumbLog.logEvent("repairNotebookName")
            var error: NotebookUtil.NameCheck.NameError? = null
            if (TextUtils.isEmpty(name)) {
                error = NotebookUtil.NameCheck.NameError.NAME_EMPTY
            } else if (name!!.length > 100) {
                error = NotebookUtil.NameCheck.NameError.NAME_LONG
            } else if (!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(name).matches()) {
                error = NotebookUtil.NameCheck.NameError.NAME_INVALID
            } else {
                // Only non-linked notebooks are checked for an existing name. This check runs only
                // when the name is otherwise valid.
                if (!linked && account.getLinkedProvider().hasNotebookNamed(name, true, linked, trim)) {
                    error = NotebookUtil.NameCheck.NameError.NAME_EXISTS
                }
            }
            // At most one error is recorded, in order: empty, too long, invalid, duplicate. The
            // resolver receives the name and that error and returns the replacement.
            if (error != null) {
                BreadcrumbLog.logEvent("repairNotebookName error found = $error")
                name = account.getLinkedProvider().resolveNotebookName(name, error, linked)
            }
            return name
        }

        @Throws(Exception::class)
        fun replaceLinkedNote2(context: Context, account: AbstractAccount, guid: String, note: Note, adjustMetadata: Boolean, checkResources: Boolean, notebookGuid: String, session: BaseSession) {
            LOG.debug("replaceLinkedNote()::updating notes::" + note.guid, null)
            val cv = buildLinkedNoteValues(account, note, adjustMetadata, checkResources)
            cv.put("dirty", false)
            // When resources are checked and the built values carry no address, city, state and
            // country are written as null, so stale address fields are cleared.
            if (checkResources && !cv.containsKey("city")) {
                cv.put("city", null as String?)
                cv.put("state", null as String?)
                cv.put("country", null as String?)
            }
            var calendarUpdated = false
            var reminderUpdated = false
            var contextUpdated = false
            // Reminder status is read before the row is rewritten, while it still reflects the
            // local state. This is done only for deleted notes or notes whose guid is changing.
            if (note.deleted != 0L) {
                val contextReminderFlags = BooleanArray(3)
                ReminderUtil.getReminderStatus(account, contextReminderFlags, guid, true)
                calendarUpdated = contextReminderFlags[0]
                reminderUpdated = contextReminderFlags[1]
                contextUpdated = contextReminderFlags[2]
            } else if (guid != note.guid) {
                val contextReminderFlags = BooleanArray(3)
                ReminderUtil.getReminderStatus(account, contextReminderFlags, guid, true)
                calendarUpdated = contextReminderFlags[0]
                reminderUpdated = contextReminderFlags[1]
                contextUpdated = contextReminderFlags[2]
            }
            // The guid in the URI is the local one. When the server assigned a new guid, rows are
            // still addressed by the old guid until the guid rewrite further down.
            account.getSyncStateProvider().update(Uri.withAppendedPath(NoteProviderUris.LinkedNotes.CONTENT_URI, guid), cv, null, null)
            updateAppDataMap(account, guid, note, notebookGuid)
            updateClassificationMap(account, guid, note, notebookGuid)
            // The guid mapping is recorded and old index entries are removed before storage and
            // resources are updated. The guid rewrite waits until every earlier step has used the
            // local guid.
            if (guid != note.guid) {
                addGuidUpdate2(account, guid, note.guid, note.updateSequenceNum)
                SearchIndex.removeNoteIndexEntries(account, guid, note.guid)
            }
            updateNoteStorage(context, account, guid, note, notebookGuid)
            updateNoteResourceData(account, session, guid, note, notebookGuid)

            if (guid != note.guid) {
                updateNoteGuidsAndUsn(account, guid, note)
            }
            // A metadata-only adjustment reindexes just the metadata. Otherwise the content and
            // the metadata are both marked for reindexing.
            if (adjustMetadata) {
                SearchIndex.markDirty2(account, guid, "meta", null)
            } else {
                SearchIndex.markDirty2(account, guid, "enml", null)
                SearchIndex.markDirty2(account, guid, "meta", null)
            }
            // A calendar reminder change takes precedence: the reminder notification for this note
            // is cancelled. A plain reminder or context change only flags note counts as changed.
            if (calendarUpdated) {
                SyncService.setRemindersChanged(true)
                NotificationHelper.cancelReminderNotification(account, guid, notebookGuid, null)
            } else if (reminderUpdated || contextUpdated) {
                SyncService.setNoteCountsChanged(true)
            }
            updateNoteAttributes(account, note)
            val broadcaster = NoteBroadcaster.fromKey(note.getAttributes().contentClass)
            // The state passed is 2 for an active note and 3 otherwise. Only notes whose content
            // class has a broadcaster are reported.
            broadcaster?.onLinkedNoteUpdated(guid, null, note, if (note.isActive) 2 else 3, true)
        }


        @Throws(Exception::class)
        fun replaceNote2(context: Context, account: AbstractAccount, guid: String, note: Note, adjustMetadata: Boolean, checkResources: Boolean, session: BaseSession, connection: SyncConnection) {
            LOG.debug("replaceNote()::updating notes::" + note.guid, null)
            val cv = buildNoteValues(account, note, adjustMetadata, checkResources)
            cv.put("dirty", false)
            // When resources are checked and the built values carry no address, city, state and
            // country are written as null, so stale address fields are cleared.
            if (checkResources && !cv.containsKey("city")) {
                cv.put("city", null as String?)
                cv.put("state", null as String?)
                cv.put("country", null as String?)
            }
            var calendarUpdated = false
            var reminderUpdated = false
            var contextUpdated = false
            // Reminder status is read before the row is rewritten, while it still reflects the
            // local state.
            if (note.deleted != 0L) {
                val reminderFlags = BooleanArray(3)
                ReminderUtil.getReminderStatus(account, reminderFlags, guid, false)
                calendarUpdated = reminderFlags[0]
                reminderUpdated = reminderFlags[1]
                contextUpdated = reminderFlags[2]
            } else if (guid != note.guid) {
                val reminderFlags = BooleanArray(3)
                ReminderUtil.getReminderStatus(account, reminderFlags, guid, false)
                calendarUpdated = reminderFlags[0]
                reminderUpdated = reminderFlags[1]
                contextUpdated = reminderFlags[2]
            }
            account.getSyncStateProvider().update(Uri.withAppendedPath(NoteProviderUris.Notes.EVERNOTE_URI, guid), cv, null, null)
            updateNoteAppData(account, guid, note)
            updateNoteClassifications(account, guid, note)
            // The guid mapping is recorded and old index entries are removed before tags and
            // resources are updated under the local guid. The guid rewrite follows afterwards.
            if (guid != note.guid) {
                addGuidUpdate2(account, guid, note.guid, note.updateSequenceNum)
                SearchIndex.removeNoteIndexEntries(account, guid, note.guid)
            }
            updateNoteTags(account, guid, note)
            updateNoteResources2(account, session, connection, guid, note, true)

            if (guid != note.guid) {
                updateNoteGuidsAndUsn(account, guid, note)
            }
            if (adjustMetadata) {
                SearchIndex.markDirty2(account, guid, "meta", null)
            } else {
                SearchIndex.markDirty2(account, guid, "enml", null)
                SearchIndex.markDirty2(account, guid, "meta", null)
            }
            if (calendarUpdated) {
                SyncService.setRemindersChanged(true)
                NotificationHelper.cancelReminderNotification(account, guid, null, null)
            } else if (reminderUpdated || contextUpdated) {
                SyncService.setNoteCountsChanged(true)
            }
            updateNoteAttributes(account, note)
            val broadcaster = NoteBroadcaster.fromKey(note.getAttributes().contentClass)
            // The state passed is 2 for an active note and 3 otherwise. The linked-note callback
            // is also used for regular notes here.
            broadcaster?.onLinkedNoteUpdated(guid, null, note, if (note.isActive) 2 else 3, true)
        }

    }
}
