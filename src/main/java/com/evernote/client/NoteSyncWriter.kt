/*
 * Writes notes received during sync into the account's local tables, for personal notes and for
 * notes in linked or business notebooks. The batch updaters sort each incoming note into one of
 * four paths. A note not stored locally is either re-keyed from a matching sync-error entry or
 * gathered for a bulk add. A stored note with a usn-0 error entry only takes the service usn. A
 * note whose stored usn equals the service's gets a light refresh, and every other note is merged
 * under an editing lock. The per-note writers build the note row, then reconcile attribute data,
 * classification, tag, resource, resource app data and snippet rows against what is stored under
 * the old guid, and re-key them when the service changed the guid. Reminder flags on SyncService,
 * note counts, notebook sizes, search-index marks and broadcasts follow those writes, and the
 * three batch updaters are marked @Synchronized on the companion.
 */
package com.evernote.client

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import android.text.TextUtils
import app.logging.tag.TagHolder
import app.text.logError
import app.text.newBuilderWith
import app.util.sendOrderedEvernoteBroadcast
import app.util.sendEvernoteBroadcast
import com.evernote.Evernote
import com.evernote.account.Note
import com.evernote.account.NoteResource
import com.evernote.account.Notebook
import com.evernote.android.room.notebook.NotebookPrivilege
import com.evernote.android.room.types.NoteType
import com.evernote.android.room.types.note.DataKind
import com.evernote.android.room.types.note.ResourceDataType
import com.evernote.breadcrumbs.BreadcrumbLog
import com.evernote.database.type.RemoteNotebook
import com.evernote.database.type.Resource
import com.evernote.edam.error.AppFeedbackInfo
import com.evernote.edam.error.EdamNotFoundException
import com.evernote.location.Address
import com.evernote.location.Position
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.note.Reminder
import com.evernote.note.composer.draft.EditingSessionManager
import com.evernote.note.merge.NoteConflictMerger
import com.evernote.provider.ContentWriter
import com.evernote.provider.NoteQueries
import com.evernote.provider.NotebookUtil
import com.evernote.provider.ProviderUtils
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.publicinterface.broadcast.ContentClass
import com.evernote.publicinterface.broadcast.NoteBroadcaster
import com.evernote.render.DbSchedulers
import com.evernote.render.EvernoteStoreUtils
import com.evernote.bezier.ClientUtils
import com.evernote.search.SearchIndex
import com.evernote.sync.flags.SyncFlags
import com.evernote.sync.query.CursorConverter
import com.evernote.sync.query.Query
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.helper.NoteListHelper
import com.evernote.ui.helper.NotePermissions
import com.evernote.util.AppLocator
import com.evernote.util.ErrorReporter
import com.evernote.util.FileUtils2
import com.evernote.util.NoteThumbnails
import com.evernote.util.NotificationHelper
import com.evernote.util.ReminderUtil
import com.evernote.util.ResourceAppDataUtil
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

/**
 * Writes what a sync brings (notes, linked notes, their resources, tags, app data, classifications,
 * shared notes, snippets and shortcuts) into the account database, and looks up what it needs there.
 */
class NoteSyncWriter private constructor() {

    /**
     * The private constructor leaves the companion as the only way in, so callers use these
     * functions without an instance; nothing here keeps per-call state between calls apart from
     * the SyncService flags and the rows written.
     */
    companion object {
        protected val LOG = TaggedLogger.forClass(NoteSyncWriter::class.java)

        /**
         * Projection read by updateBusinessNotes and updateLinkedNotes, which read the cursor by
         * position: index 7 is usn, 8 is linked_notebook_guid, 9 task_due_date, 10 task_date and
         * 11 task_complete_date. Reordering this array changes what those positional reads return.
         */
        private val LINKED_NOTE_COLUMNS = arrayOf("dirty", "content_hash", "content_length", "latitude", "longitude", "cached", "updated", "usn", "linked_notebook_guid", "task_due_date", "task_date", "task_complete_date", "content_class")

        /**
         * Personal-note projection read by updateNotes by position, with the same layout as the
         * linked one except that index 8 is notebook_guid; index 7 is usn and 9, 10 and 11 are the
         * reminder columns.
         */
        private val NOTE_COLUMNS = arrayOf("dirty", "content_hash", "content_length", "latitude", "longitude", "cached", "updated", "usn", "notebook_guid", "task_due_date", "task_date", "task_complete_date", "content_class")

        /**
         * Projection used by lookupAddress; a nearby note only matches when at least one of these
         * three columns is non-null in its row.
         */
        val ADDRESS_FIELDS = arrayOf("city", "state", "country")

        /**
         * Accepts 1 to 4096 characters with no control character and no line or paragraph
         * separator. A URL of 5000 characters fails, and so does one containing a newline, since
         * newline is a control character.
         */
        private val SOURCE_URL_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$")

        /**
         * Answers whether the note has at least one resource row with dirty = 1, read from the
         * note's resources sub-uri under the linked or personal notes uri. A null cursor counts as
         * no dirty resources, and the finally block closes the cursor on every path, including the
         * early returns.
         */
        @JvmStatic
        fun hasDirtyResources(account: AbstractAccount, guid: String, linked: Boolean): Boolean {
            var query: Cursor? = null
            // The single selection argument is the string "1", so only rows flagged dirty match;
            // rows with dirty 0 are not counted.
            val selectionArgs = arrayOf(1.toString())
            try {
                query = if (linked) {
                    account.notebookProvider.query(Uri.withAppendedPath(NoteProviderUris.LinkedNotes.linkedNotes, "$guid/resources"), null, "dirty = ?", selectionArgs, null)
                } else {
                    account.notebookProvider.query(Uri.withAppendedPath(NoteProviderUris.Notes.notes, "$guid/resources"), null, "dirty = ?", selectionArgs, null)
                }
                if (query != null) {
                    return if (query.count > 0) true else false
                }
                return false
            } finally {
                query?.close()
            }
        }

        /**
         * Tells the app that a stored resource changed. The owning note's guid is looked up from
         * the resource guid, ProviderUtils.clearHtml is called for that note, and an ordered
         * broadcast carries the resource guid, note guid, resource usn and the account.
         */
        private fun broadcastResourceUpdated(account: AbstractAccount, resource: NoteResource) {
            val resourceGuid = resource.guid
            // The note guid is looked up before the broadcast so that receivers get both guids;
            // the lookup is by resource guid, which is the service guid after the row update.
            val noteGuid = ClientUtils.queryNoteGuid(account, resourceGuid, false)
            ProviderUtils.clearHtml(account, noteGuid, false)
            val resourceUpdatedIntent = Intent("com.obnevio.voicenote.action.ACTION_RESOURCE_UPDATED")
            resourceUpdatedIntent.putExtra("guid", resourceGuid)
            resourceUpdatedIntent.putExtra("note_guid", noteGuid)
            resourceUpdatedIntent.putExtra("usn", resource.updateSequenceNum)
            // The account goes into the intent so a receiver can tell which account the resource
            // belongs to.
            AppLocator.accountManager().putAccountInIntent(resourceUpdatedIntent, account)
            Evernote.getAppContext().sendOrderedEvernoteBroadcast(resourceUpdatedIntent)
        }

        /**
         * Ordered broadcast that a note changed. The tags-changed extra is only put when the flag
         * is true, so on other calls the intent has no such extra at all.
         */
        private fun broadcastNoteUpdated(context: Context, guid: String, tagsChanged: Boolean) {
            val broadcastIntent = Intent("com.obnevio.voicenote.action.NOTE_UPDATED_INTERNAL")
            broadcastIntent.putExtra("guid", guid)
            if (tagsChanged) {
                broadcastIntent.putExtra("EXTRA_TAGS_CHANGED", true)
            }
            context.sendOrderedEvernoteBroadcast(broadcastIntent)
        }

        /**
         * Recomputes every notebook's size column as the sum of the size column of its notes rows
         * and writes it through the sync state provider. It runs inside the EditingSessionManager
         * monitor and returns at once while any editing lock is held or the app is visible. A
         * notebook whose sum comes back as -1, the default when the converter yields no value,
         * keeps its stored size.
         */
        @Throws(Exception::class)
        @JvmStatic
        fun updateNoteSizes(account: AbstractAccount) {
            val db = account.getDatabase().writableDatabase
            val editingSessionManager = EditingSessionManager.getInstance()
            synchronized(editingSessionManager) {
                // Returns before reading or writing anything; the caller gets no sign that the
                // sizes were left as they were.
                if (editingSessionManager.hasLocks() || AppLocator.visibility().isVisible()) {
                    return
                }
                // The values and the one-element argument array are reused for every notebook,
                // cleared or overwritten on each pass of the loop below.
                val cv = ContentValues()
                val args = arrayOfNulls<String>(1)
                var cursor: Cursor? = null
                try {
                    var query = NoteQueries.newUriQuery(NoteProviderUris.Notebooks.notebooks).columns("guid")

                    // The builder result is checked so that a missing query fails with a
                    // NullPointerException before any cursor is opened.
                    if (query == null) {
                        throw NullPointerException()
                    }
                    // With the account closed no cursor is opened, the loop below is skipped and
                    // no notebook row changes.
                    if (account.isOpen()) {
                        cursor = query.query(account.notebookProvider)
                    }
                    if (cursor != null && cursor!!.moveToFirst()) {
                        do {
                            val guid = cursor!!.getString(0)
                            // The sum runs on the writable database directly rather than through
                            // the provider. Example: notebook A with notes of 100 and 250 bytes
                            // gets the size 350 written.
                            val size = (Query.forTable("notes").select("SUM(size)").where("notebook_guid", guid).fetch(db).convert(CursorConverter.LONG_CONVERTER).orElse(-1L)) as Long
                            if (size != -1L) {
                                cv.clear()
                                cv.put("size", size)
                                args[0] = guid
                                // Notebooks are updated one at a time with no transaction; an
                                // exception part-way leaves earlier notebooks updated and later
                                // ones untouched.
                                account.syncStateProvider.update(NoteProviderUris.Notebooks.notebooks, cv, "guid=?", args)
                            }
                        } while (cursor!!.moveToNext())
                    }
                } finally {
                    cursor?.close()
                }
            }
        }

        /**
         * Unlinks a revoked linked notebook on the service and deletes its local rows. Only the
         * first row whose notebook_guid matches and whose sync_mode is the REVOKED privilege value
         * is unlinked, through the business session when the user's business id matches and
         * through the personal session otherwise; afterwards every matching row is deleted. An
         * empty guid or no matching row does nothing.
         */
        @Throws(Exception::class)
        @JvmStatic
        fun revokeLinkedNotebook(account: AbstractAccount, session: EvernoteSession, notebookGuid: String) {
            if (TextUtils.isEmpty(notebookGuid)) {
                return
            }
            var cursor: Cursor? = null
            var hasCursor = false
            try {
                // Matching on sync_mode as well means linked notebooks for the same notebook in
                // another sync mode are neither unlinked nor deleted.
                cursor = account.notebookProvider.query(NoteProviderUris.LinkedNotebooks.linkedNotebooks, arrayOf("guid"), "notebook_guid=? AND sync_mode=?", arrayOf(notebookGuid, NotebookPrivilege.REVOKED.value.toString()), null)
                if (cursor != null && cursor!!.moveToFirst()) {
                    // Set as soon as a row is found, so the delete below also runs when the unlink
                    // fails with AppFeedbackInfo.
                    hasCursor = true
                    val linkedNotebookGuid = cursor!!.getString(0)
                    try {
                        val linkedNotebook = account.notebookUtil.getLinkedNotebookLinkInfo(linkedNotebookGuid)
                        // The business check uses the business id in the linked notebook's link
                        // info; when no link info is found the personal session unlinks by the
                        // linked notebook guid.
                        if (linkedNotebook != null && account.sessionInfo.isUserBusinessId(linkedNotebook.linkedNotebook.businessId)) {
                            // getBusinessSession is asserted non-null here, so a missing business
                            // session throws a NullPointerException that leaves this method after
                            // the cursor is closed, with no local rows deleted.
                            session.getBusinessSession(Evernote.getAppContext())!!.unlinkLinkedNotebook(linkedNotebook.linkedNotebook)
                        } else {
                            session.unlinkLinkedNotebook(linkedNotebookGuid)
                        }
                    } catch (e: EdamNotFoundException) {
                        LOG.error("revokeLinkedNotebook()::error", e)
                        // A linked notebook already gone on the server still gets its local rows removed
                        if ("LinkedNotebook.guid" != e.identifier) {
                            // A not-found error about anything other than the linked notebook
                            // itself returns without deleting local rows.
                            return
                        }
                    } catch (e: AppFeedbackInfo) {
                        // Other service feedback is logged only, and the local rows are still
                        // deleted below.
                        LOG.error("revokeLinkedNotebook()::error", e)
                    }

                }
            } finally {
                cursor?.close()
            }
            // Runs after the cursor is closed and uses the same selection as the query, so exactly
            // the rows found above are removed.
            if (hasCursor) {
                account.noteProvider.delete(NoteProviderUris.LinkedNotebooks.linkedNotebooks, "notebook_guid=? AND sync_mode=?", arrayOf(notebookGuid, NotebookPrivilege.REVOKED.value.toString()))
            }
        }

        /**
         * Removes from resourceMap every entry whose guid belongs to one of the notes' resources
         * and whose usn equals that resource's usn, so only entries that are absent from the notes
         * or carry another usn remain. Example: map {r1 usn 5, r2 usn 7} and note resources r1 usn
         * 5, r2 usn 8 leave only r2. The map is changed in place.
         */
        internal fun removeAlreadyManagedResources(notes: Collection<Note>, resourceMap: MutableMap<String, NoteResource>) {
            LOG.debug("removedAlreadyManagedResources()", null)
            // An empty map has nothing to remove, so the notes are not walked; notes without
            // resources are skipped inside the loop.
            if (!resourceMap.isEmpty()) {
                for (note in notes) {
                    val resources = note.resources
                    if (resources != null) {
                        for (r in resources) {
                            val stored = resourceMap[r.guid]
                            // Both conditions must hold; an entry for the same guid with a
                            // different usn stays in the map.
                            if (stored != null && stored.updateSequenceNum == r.updateSequenceNum) {
                                resourceMap.remove(r.guid)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Cleans a note's attributes in place and returns the same note. Control characters are
         * stripped from the application data full-map entry keyed by one content class, and a
         * source URL failing SOURCE_URL_PATTERN is set to null. A note without attributes passes
         * through unchanged.
         */
        @JvmStatic
        fun sanitizeNoteAttributes(note: Note): Note {
            val attributes = note.attributes
            if (!(attributes == null || attributes!!.applicationData == null)) {
                val appData = attributes!!.applicationData
                // Only a full map is touched; application data that carries keys only is left as
                // it is.
                if (appData.isSetFullMap) {
                    val fullMap = appData.fullMap
                    if (!(fullMap == null || fullMap.isEmpty())) {
                        val snoteJson = fullMap[ContentClass.SAMSUNG_SNOTE.toString()]
                        if (!TextUtils.isEmpty(snoteJson)) {
                            // Written back under the same key, so the map keeps its size. A value
                            // containing a tab and a newline loses both, since \p{Cc} covers them.
                            fullMap.put(ContentClass.SAMSUNG_SNOTE.toString(), snoteJson!!.replace("\\p{Cc}".toRegex(), ""))
                        }
                    }
                }
            }
            if (!(attributes == null || attributes.sourceURL == null)) {
                // The URL is dropped as a whole rather than trimmed, so a 5000-character URL or
                // one with a line break ends up null.
                if (!SOURCE_URL_PATTERN.matcher(attributes.sourceURL).matches()) {
                    attributes.sourceURL = null
                }
            }
            return note
        }

        /**
         * Same as repairNotebookNameWithOptions with trim set to true.
         */
        @JvmStatic
        fun repairNotebookName(account: AbstractAccount, name: String?, linked: Boolean): String? {
            return repairNotebookNameWithOptions(account, name, linked, true)
        }

        /**
         * Checks a notebook name and, when it breaks a rule, returns what
         * NotebookUtil.resolveNotebookName makes of the first error found; a valid name is
         * returned unchanged. The checks run in order: empty, longer than 100 characters, failing
         * the character pattern, and for personal notebooks already in use. A breadcrumb is logged
         * on entry and again when an error is found.
         */
        @JvmStatic
        fun repairNotebookNameWithOptions(account: AbstractAccount, name: String?, linked: Boolean, trim: Boolean): String? {
            var name = name
            BreadcrumbLog.logEvent("repairNotebookName")
            var error: NotebookUtil.NameCheckResult.NameError? = null
            if (TextUtils.isEmpty(name)) {
                error = NotebookUtil.NameCheckResult.NameError.NAME_EMPTY
            } else if (name!!.length > 100) {
                error = NotebookUtil.NameCheckResult.NameError.NAME_LONG
            } else if (!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(name).matches()) {
                error = NotebookUtil.NameCheckResult.NameError.NAME_INVALID
            } else {
                // Linked notebook names skip the duplicate check entirely; trim is passed through
                // to hasNotebookNamed as given.
                if (!linked && account.notebookUtil.hasNotebookNamed(name, true, linked, trim)) {
                    error = NotebookUtil.NameCheckResult.NameError.NAME_EXISTS
                }
            }
            if (error != null) {
                BreadcrumbLog.logEvent("repairNotebookName error found = $error")
                // The broken name is passed along with its error, so resolveNotebookName gets the
                // original text to repair.
                name = account.notebookUtil.resolveNotebookName(name, error, linked)
            }
            return name
        }

        /**
         * Overwrites a stored linked note with the service's copy, in an order the steps depend
         * on. Reminder status is read with the stored guid before the row changes. The row is
         * updated, and app data, classifications and tags are reconciled against rows still under
         * the stored guid. Resources are matched by hash, and only then are the remaining rows
         * moved to the new guid. Search entries are marked dirty, reminder or count flags are
         * raised, and the content-class broadcaster is told.
         */
        @Throws(Exception::class)
        @JvmStatic
        fun replaceLinkedNote(context: Context, account: AbstractAccount, guid: String, note: Note, adjustMetadata: Boolean, checkResources: Boolean, notebookGuid: String, session: BaseSession) {
            LOG.debug("replaceLinkedNote()::updating notes::" + note.guid, null)
            val cv = buildLinkedNoteValues(account, note, adjustMetadata, checkResources)
            // The service copy carries no local edits, so the row is written clean.
            cv.put("dirty", false)
            if (checkResources && !cv.containsKey("city")) {
                cv.put("city", null as String?)
                cv.put("state", null as String?)
                cv.put("country", null as String?)
            }
            var calendarUpdated = false
            var reminderUpdated = false
            var contextUpdated = false
            // A deleted note, or one whose guid is about to change, loses its reminder state, so
            // its current reminder flags are read now; for any other note all three flags stay
            // false.
            if (note.deleted != 0L) {
                // The three slots are read back as calendar, reminder and context flags in the
                // order getReminderStatus fills them, and only drive the flags and notification
                // calls at the end.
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
            // The values include the service guid, so when the guid changed this update also
            // re-keys the note row while matching it by the stored guid.
            account.syncStateProvider.update(Uri.withAppendedPath(NoteProviderUris.LinkedNotes.linkedNotes, guid), cv, null, null)
            updateAppDataMap(account, guid, note, notebookGuid)
            updateClassificationMap(account, guid, note, notebookGuid)
            // Records the old-to-new mapping and drops search entries for the old guid before tags
            // and resources move.
            if (guid != note.guid) {
                addGuidUpdate(account, guid, note.guid, note.updateSequenceNum)
                SearchIndex.removeNoteIndexEntries(account, guid, note.guid)
            }
            updateNoteTagsLinked(context, account, guid, note, notebookGuid)
            // Resources are matched by body hash against the rows stored under the old guid, so a
            // resource the service renamed still finds its row.
            updateLinkedNoteResources(account, session, guid, note, notebookGuid)

            if (guid != note.guid) {
                // Moves the usn, attribute data, tag, resource and snippet rows from the stored
                // guid to the note's new guid.
                updateLinkedNoteGuidsAndUsnOnly(account, guid, notebookGuid, note)
            }
            // A metadata-only update marks only the meta search entry dirty; a full update marks
            // both the enml and meta entries.
            if (adjustMetadata) {
                SearchIndex.markDirty2(account, guid, "meta", null)
            } else {
                SearchIndex.markDirty2(account, guid, "enml", null)
                SearchIndex.markDirty2(account, guid, "meta", null)
            }
            // A calendar reminder raises the reminders-changed flag and cancels its notification;
            // otherwise a reminder or context change only raises the note-counts flag.
            if (calendarUpdated) {
                SyncService.setRemindersChanged(true)
                NotificationHelper.cancelReminderNotification(account, guid, notebookGuid, null)
            } else if (reminderUpdated || contextUpdated) {
                SyncService.setNoteCountsChanged(true)
            }
            // Moves any linked attribute rows still under the stored guid; it returns at once when
            // the guids are equal.
            updateLinkedNoteAttributes(account, guid, note)
            val broadcaster = NoteBroadcaster.fromKey(note.getAttributes().contentClass)
            // Sent under the stored guid with no linked notebook guid, with 2 for an active note
            // and 3 otherwise, and true as the last flag.
            broadcaster?.onLinkedNoteUpdated(guid, null, note, if (note.isActive) 2 else 3, true)
        }

        /**
         * Personal-note form of replaceLinkedNote with the same order of steps: reminder status
         * read first, row updated under the stored guid, app data, classifications, tags and
         * resources reconciled, then the remaining rows moved to the new guid. Leftover stored
         * resources are deleted whatever their usn, because updateNoteResources is called with
         * true.
         */
        @Throws(Exception::class)
        @JvmStatic
        fun replaceNote(context: Context, account: AbstractAccount, guid: String, note: Note, adjustMetadata: Boolean, checkResources: Boolean, session: BaseSession, connection: SyncConnection) {
            LOG.debug("replaceNote()::updating notes::" + note.guid, null)
            val cv = buildNoteValues(account, note, adjustMetadata, checkResources)
            cv.put("dirty", false)
            if (checkResources && !cv.containsKey("city")) {
                cv.put("city", null as String?)
                cv.put("state", null as String?)
                cv.put("country", null as String?)
            }
            var calendarUpdated = false
            var reminderUpdated = false
            var contextUpdated = false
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
            // The values carry the service guid, so the note row is re-keyed by this update when
            // the guid changed.
            account.syncStateProvider.update(Uri.withAppendedPath(NoteProviderUris.Notes.notes, guid), cv, null, null)
            updateNoteAppData(account, guid, note)
            updateNoteClassifications(account, guid, note)
            if (guid != note.guid) {
                addGuidUpdate(account, guid, note.guid, note.updateSequenceNum)
                SearchIndex.removeNoteIndexEntries(account, guid, note.guid)
            }
            updateNoteTags(account, guid, note)
            // true here makes every stored resource that the note no longer has get deleted,
            // including ones with usn 0.
            updateNoteResources(account, session, connection, guid, note, true)

            if (guid != note.guid) {
                // Moves classification, tag, resource, shortcut and snippet rows to the new guid,
                // marks the search entries dirty and broadcasts once more.
                updateNoteGuidsAndUsnOnly(account, guid, note)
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
            // Runs app data and classification reconciliation again with the new guid as both old
            // and new key, so no rename happens in this pass.
            updateNoteAttributes(account, note)
            val broadcaster = NoteBroadcaster.fromKey(note.getAttributes().contentClass)
            broadcaster?.onLinkedNoteUpdated(guid, null, note, if (note.isActive) 2 else 3, true)
        }

        /**
         * Applies a batch of business notes. For each note the linked-note rows with its guid are
         * read. A note with none either matches a sync-error entry, and the local copy is taken
         * over under the service guid, or is collected for a bulk add. A stored note with a usn-0
         * error entry for its own guid only takes the service usn. A stored note with the same usn
         * is only touched, and any other note is merged under an editing lock. The finally block
         * releases the lock and cursor for each note, and collected notes go to addBusinessNotes
         * at the end.
         */
        @Synchronized
        @JvmStatic
        fun updateBusinessNotes(context: Context, a: AbstractAccount, notes: Collection<Note>, notebooks: Map<String, RemoteNotebook>, client: LinkedNotebookClient) {
            LOG.debug("updateBusinessNotes()::" + notes.size + " notes", null)

            // Queried by guid alone with no notebook filter, so several rows in different linked
            // notebooks can come back; the loop below compares them with the target.
            val product_uri = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "alllinkednotes")
            val toAdd = ArrayList<Note>()
            var dup: String? = null
            var conflict: String? = null
            var lockError: Boolean
            var lockedGuid: String?

            for (note in notes) {
                // Reset for every note so that the finally block only unlocks a lock taken for
                // this note.
                lockError = false
                lockedGuid = null
                var dupeDraft: Cursor? = null

                val rn = notebooks[note.getNotebookGuid()]
                val notebookGuid: String
                val nb: Notebook
                // Without a remote notebook entry, the note's own notebook guid is used with a
                // default Notebook as its restrictions.
                if (rn == null) {
                    notebookGuid = note.getNotebookGuid()
                    nb = Notebook()
                } else {
                    notebookGuid = rn.guid!!
                    // Missing permissions count as 0; when toNotebookRestrictions returns null a
                    // default Notebook is used.
                    nb = DbSchedulers.toNotebookRestrictions(rn.permissions ?: 0) ?: Notebook()
                }

                try {
                    // Reads LINKED_NOTE_COLUMNS, so position 8 below is linked_notebook_guid and
                    // position 7 is usn.
                    dupeDraft = a.notebookProvider.query(product_uri, LINKED_NOTE_COLUMNS, "guid=?", arrayOf(note.getGuid()), null)

                    var hasDraft = false
                    var wrongNotebook = false
                    var dup_count = 0
                    if (dupeDraft != null && dupeDraft.moveToFirst()) {
                        hasDraft = true
                        dup_count = dupeDraft.getCount()
                        // Stops at the first row whose linked_notebook_guid equals the target, and
                        // wrongNotebook stays true only when no row matches. Rows [X, Y] with
                        // target Y end with the flag false; [X] with target Y ends true.
                        for (i in 0..dup_count - 1) {
                            dupeDraft.moveToPosition(i)
                            if (notebookGuid != dupeDraft.getString(8)) {
                                wrongNotebook = true
                            } else {
                                wrongNotebook = false
                                break
                            }
                        }
                    }
                    if (wrongNotebook) {
                        // A single mismatched row is pointed at the target linked notebook; with
                        // several rows an exception is reported and the rows stay as they are.
                        if (dup_count == 1) {
                            repairNotebookLink(a, dup_count, note.getGuid(), notebookGuid)
                        } else if (dup_count > 1) {
                            ErrorReporter.reportException(IllegalStateException("User has more than one LinkedNotebook pointing to the same Notebook."))
                        }
                    }

                    // Case 1,2: no local row. A sync-error entry with usn 0 in this linked
                    // notebook whose time, content hash and title hash match the note gives the
                    // guid the local copy is stored under.
                    if (!hasDraft) {
                        // [Case 1,2 acquire the lock if needed]
                        dup = findNoteGuid(a, note, true, 0, false, null, true, notebookGuid)
                        if (!TextUtils.isEmpty(dup)) {
                            conflict = note.getGuid()
                            LOG.debug("[case 1,2 linked]matching note found in sync error table oldGuid = $dup new guid = $conflict", null)
                            // Editing is locked on the local guid before anything is renamed, and
                            // lockError makes the finally block release it even on continue.
                            EditingSessionManager.getInstance().lockEditing(dup)
                            lockedGuid = dup
                            lockError = true
                            LOG.debug("[case 1,2 linked]uploadNote::got lock", null)
                            // Moves the local copy's rows from the local guid to the service guid
                            // and sets the service usn.
                            prepareLinkedNote(a, dup, notebookGuid, note)
                            // When applyChange reports that no draft was renamed, the file at the
                            // old ENML path is copied to the new path, if it exists, so the note
                            // keeps its content.
                            if (!EditingSessionManager.getInstance().applyChange(note.getUpdateSequenceNum(), dup, conflict)) {
                                val newPath = a.linkedNoteProvider.getEnmlPath(conflict, true, true, false)
                                val oldPath = a.linkedNoteProvider.getEnmlPath(dup, true, false, false)
                                if (File(oldPath).exists()) {
                                    FileUtils2.copyFile(File(oldPath), File(newPath))
                                }
                            }
                            LOG.debug("[case 1,2 linked]clearing the error table", null)
                            // The continue below still runs the finally block, which unlocks the
                            // local guid and closes the cursor.
                            SyncService.clearErrors(a, dup, null)
                            continue
                        }
                    }

                    // Neither stored nor matched in the error table: collected for one bulk add
                    // after the loop.
                    if (!hasDraft) {
                        LOG.debug("+++ adding new linked note (" + note.getGuid() + ")", null)
                        toAdd.add(note)
                        continue
                    }
                    // [Case 3,4 acquire the lock if needed]
                    conflict = note.getGuid()
                    // Looks for a usn-0 error entry with the note's own guid; if one exists the
                    // local note already has the service guid and only its usn and draft need
                    // updating.
                    if (!TextUtils.isEmpty(findNoteGuid(a, note, false, 0, true, conflict, true, notebookGuid))) {
                        LOG.debug("[case 3,4 linked]matching note found in sync error table guid = $conflict", null)
                        EditingSessionManager.getInstance().lockEditing(conflict)
                        lockedGuid = conflict
                        lockError = true
                        LOG.debug("case 3,4 linked]uploadNote::got lock", null)
                        // With a null old guid the note's own guid is used, so the rows are
                        // rewritten under the same guid, which only refreshes the usn and
                        // dependent rows.
                        prepareLinkedNote(a, null, notebookGuid, note)
                        EditingSessionManager.getInstance().applyChange(note.getUpdateSequenceNum(), conflict, conflict)
                        LOG.debug("case 3,4 linked]clearing the error table", null)
                        SyncService.clearErrors(a, conflict, notebookGuid)
                        continue
                    }

                    // Check server data against local copy
                    val oldUsn = dupeDraft!!.getInt(7)
                    dupeDraft.getInt(0)
                    // The cursor sits on the row where the scan stopped, the matching row if there
                    // was one and the last row otherwise, and its usn is compared with the
                    // service's.
                    if (oldUsn == note.getUpdateSequenceNum()) {
                        LOG.debug("we already have the latest copy of this note:" + note.getGuid() + "++++++++++++++++++", null)
                        // Same usn: only usn and notebook guid are written, and no merge or
                        // reminder handling happens.
                        touchLinkedNote(a, client!!, note.getGuid(), note, notebookGuid)
                        continue
                    }
                    // Built from positions 10, 9 and 11, which are task_date, task_due_date and
                    // task_complete_date in LINKED_NOTE_COLUMNS.
                    val old = Reminder(dupeDraft.getLong(10), dupeDraft.getLong(9), dupeDraft.getLong(11))
                    val neww = Reminder(note.getAttributes())

                    // A changed reminder time starts a sync at once; a change only in order or
                    // done time schedules one.
                    val timeChanged = !old.matchesTime(neww)
                    val orderOrDoneTimeChanged = !old.matchesOrderAndDoneTime(neww)
                    if (timeChanged) {
                        SyncService.startSync(true)
                    } else if (orderOrDoneTimeChanged) {
                        SyncService.scheduleSync(true)
                    }

                    LOG.debug("... updating linked note (" + note.getGuid() + ")", null)
                    try {
                        LOG.debug("updateNotes::abt to get lock+++++++++++++++++++++++++++++++++++++++++++$conflict", null)
                        // Locked on the service guid; the inner finally only logs, and the unlock
                        // happens in the outer finally through lockError.
                        EditingSessionManager.getInstance().lockEditing(conflict)
                        LOG.debug("uploadNote::got lock", null)
                        lockedGuid = conflict
                        lockError = true
                        LOG.debug("uploadNote::got lock", null)
                        // The merge gets the notebook restrictions built above and no shared
                        // notebook guid.
                        NoteConflictMerger.performMerge(a, conflict, true, note, null, null, client!!, nb!!, notebookGuid, null)

                    } finally {
                        LOG.debug("SyncService::released lock", null)
                    }
                    // Make sure the associated local reminder notes get the changes
                    if (old.isPendingWithTime) {
                        // The notification is updated when the time is unchanged or the new
                        // reminder has a time and is not done, and cancelled otherwise. A time
                        // moved from 9:00 to 10:00 and not done updates it; a reminder marked done
                        // cancels it.
                        if (!timeChanged || neww.doneTime == null && neww.time != null) {
                            NotificationHelper.updateReminderNotification(a, note.getGuid(), note.getNotebookGuid(), old.time)
                        } else {
                            NotificationHelper.cancelReminderNotification(a, note.getGuid(), note.getNotebookGuid(), null)
                        }
                    }
                } finally {
                    // Release the draft lock taken above, if any
                    if (lockError) {
                        // An unlock failure is only logged, so the cursor is still closed and the
                        // next note is processed.
                        try {
                            EditingSessionManager.getInstance().unlockEditing(lockedGuid)
                        } catch (e: Exception) {
                            LOG.error("Couldn't release draft lock", e)
                        }

                    }
                    if (dupeDraft != null) {
                        dupeDraft.close()
                    }
                }

            }
            // Collected notes are inserted in one call after every lock is released, with true so
            // shared notes are included.
            if (toAdd.size > 0) {
                addBusinessNotes(a, toAdd, notebooks, client, true)
            }
        }

        /**
         * Stores a merged or edited linked note under linkedNoteGuid in linkedNotebookGuid. It
         * writes the row, updates note counts for the new and the old notebook, and moves rows to
         * a new guid when the guid changed. It then drops the cached content when the hash
         * differs, rewrites the row from the service metadata and raises reminder sync. Last, it
         * replaces shared notes and sends the content-class and note-updated broadcasts.
         */
        @JvmStatic
        fun saveNote(context: Context, a: AbstractAccount,
                     linkedNoteGuid: String, linkedNote: Note, inConflict: Boolean,
                     dirty: Boolean, linkedNotebookGuid: String,
                     session: BaseSession, nb: Notebook, isDirtyForApp: Int, isFromDraft: Boolean) {

            // buildNoteValues receives inConflict as the cached value and dirty as the
            // address-lookup switch.
            val note_values = buildNoteValues(a, linkedNote, inConflict, dirty)
            note_values.put("state_mask", SyncFlags.mergeFlags(isDirtyForApp, 0, 3))
            // The row is marked dirty exactly when isFromDraft is true, so only draft content is
            // left to be sent.
            note_values.put("dirty", isFromDraft)

            if (isFromDraft) {
                // The draft snapshot is written before the row changes, with true for a linked
                // note.
                NoteConflictMerger.writeDraftSnapshot(a, linkedNoteGuid, true)
            }

            var hadReminder = false
            var newDueReminder = false
            var newDoneReminder = false
            // Deleted notes, and notes whose guid is changing, have their reminder status read
            // before any row changes.
            if (linkedNote.getDeleted() != 0L) {
                // Note was deleted. Get the current reminder status
                val alwaysLoadFlags = BooleanArray(3)
                ReminderUtil.getReminderStatus(a, alwaysLoadFlags, linkedNoteGuid, false)
                hadReminder = alwaysLoadFlags[0]
                newDueReminder = alwaysLoadFlags[1]
                newDoneReminder = alwaysLoadFlags[2]
            } else {
                if (linkedNoteGuid != linkedNote.getGuid()) {
                    // The note guid was changed. Get the current reminder status
                    val alwaysLoadFlags = BooleanArray(3)
                    ReminderUtil.getReminderStatus(a, alwaysLoadFlags, linkedNoteGuid, false)
                    hadReminder = alwaysLoadFlags[0]
                    newDueReminder = alwaysLoadFlags[1]
                    newDoneReminder = alwaysLoadFlags[2]
                }
            }
            // Attribute data is reconciled while it is still keyed by the stored guid; the values
            // written carry the new guid.
            updateAppDataMap(a, linkedNoteGuid, linkedNote, linkedNotebookGuid)
            updateClassificationMap(a, linkedNoteGuid, linkedNote, linkedNotebookGuid)

            // Previous notebook of the note, refreshed as well when the note moved
            var oldNbGuid: String? = null
            var crossNotebook = false
            var publicLink = false

            var qr: Cursor? = null
            try {
                // notebook_guid and is_active are read before the update so that the counts below
                // can compare the old state with the new one.
                qr = a.notebookProvider.query(NoteProviderUris.LinkedNotes.withPath(linkedNoteGuid), arrayOf("notebook_guid", "is_active"), null, null, null)
                if (qr != null && qr.moveToFirst()) {
                    oldNbGuid = qr.getString(0)
                    // Any difference between the incoming and stored notebook guid counts as a
                    // move.
                    crossNotebook = linkedNote.getNotebookGuid() != qr.getString(0)
                    publicLink = qr.getInt(1) == 1
                }
            } finally {
                if (qr != null) {
                    qr.close()
                }
            }
            // The selection keeps the update inside this linked notebook; a result of 0 means no
            // such row, which makes areActiveNotes false.
            val updateCount = a.syncStateProvider.update(Uri.withAppendedPath(NoteProviderUris.LinkedNotes.linkedNotes, linkedNoteGuid), note_values, "linked_notebook_guid =?", arrayOf(linkedNotebookGuid))
            // Example: an active note moving from notebook A to B gives arePublicNotes false for B
            // here and arePublicNotesNoLongerExist true, so A is updated below as well.
            val arePublicNotes = publicLink && !crossNotebook
            val areActiveNotes = updateCount > 0 && linkedNote.isActive
            val arePublicNotesNoLongerExist = publicLink && crossNotebook
            a.notebookUtil.updateNoteCountIfChanged(linkedNote.getNotebookGuid(), true, arePublicNotes, areActiveNotes)

            // Only an active note that left its old notebook triggers the second count update.
            if (arePublicNotesNoLongerExist) {
                a.notebookUtil.updateNoteCountIfChanged(oldNbGuid, true, true, false)
            }

            // Records the mapping, renames the rows in the linked tables, snippets and search
            // index, and moves the note's files.
            if (linkedNoteGuid != linkedNote.getGuid()) {
                addGuidUpdate(a, linkedNoteGuid, linkedNote.getGuid(), linkedNote.getUpdateSequenceNum())
                updateLinkedNoteGuid(a, linkedNoteGuid, linkedNote)

            }

            // Called with the new guid, since the rows were renamed above; true when the stored
            // hash or length differs or no row is found.
            val contentChanged = updateNoteContent(context, a, linkedNote.getGuid(), linkedNote, linkedNotebookGuid)

            // Rewrites the row from the service metadata, clean and without address lookup,
            // matched by the new guid.
            updateNoteFromSync(a, session, linkedNoteGuid, linkedNote, linkedNotebookGuid)

            // A note that had a reminder starts a sync and cancels its notification; due or done
            // changes only schedule a sync.
            if (hadReminder) {
                SyncService.startSync(true)
                NotificationHelper.cancelReminderNotification(a, linkedNoteGuid, linkedNotebookGuid, null)
            } else if (newDueReminder || newDoneReminder) {
                SyncService.scheduleSync(true)
            }

            // Shared-note rows are replaced only when the note carries its sharedNotes field.
            updateSharedNotes(a, linkedNote)
            // The broadcaster is told whether the notebook restrictions allow creating or updating
            // notes.
            NoteBroadcaster.fromKey(linkedNote.attributes.contentClass)?.onLinkedNoteUpdated(linkedNoteGuid,
                    linkedNotebookGuid, linkedNote, if (linkedNote.isActive) 2 else 3,
                    DbSchedulers.canCreateOrUpdateNotes(nb))
            // contentChanged is passed as the tags-changed flag of the broadcast.
            broadcastNoteUpdated(context, linkedNoteGuid, contentChanged)
        }

        /*
         * Writes the note's application data entries to the linked note attribute
         * data and removes entries that are no longer present
         */
        private fun updateAppDataMap(a: AbstractAccount, noteGuid: String,
                                     linkedNote: Note, linkedNotebookGuid: String) {
            // newNoteGuid goes into every row written; noteGuid is only used to find the stored
            // rows.
            val newNoteGuid = linkedNote.getGuid()
            val contentValues = ContentValues().apply { put("guid", newNoteGuid) }

            var newAppDataFullMap: Map<String, String>? = null
            var newAppDataKeys: Set<String>? = null
            // A full map brings values; a key set brings only names, so kept keys keep their
            // stored values.
            try {
                val appData = linkedNote.getAttributes().getApplicationData()
                if (appData != null) {
                    if (appData.isSetFullMap()) {
                        newAppDataFullMap = appData.getFullMap()
                    } else {
                        newAppDataKeys = appData.getKeysOnly()
                    }
                }
            } catch (e: Exception) {
                LOG.error("updateNoteAppDataValues()::error" + e, e)
                // On a read failure both stay null, so nothing is inserted or deleted and only the
                // guid move below can still apply.
                newAppDataFullMap = null
                newAppDataKeys = null
            }

            // Compared ignoring case, so guids differing only in letter case count as unchanged.
            var guidUpdated = !newNoteGuid.equals(noteGuid, ignoreCase = true)
            var oldAppDataMap = a.helperStore.getAppDataMap(noteGuid, true)
            // No stored map means no rows to move, so the rename at the end is skipped.
            if (oldAppDataMap == null) {
                oldAppDataMap = HashMap<String, String>()
                guidUpdated = false
            }

            try {
                // add new keys and values
                if (newAppDataFullMap != null) {
                    val newAppDataMapIterator = newAppDataFullMap!!.entries
                    // Inserts keys not stored before. Example: stored {a, b} and new full map {b,
                    // c}: c is inserted here, a is deleted and b's value updated in the loop
                    // below.
                    for (appData in newAppDataMapIterator) {
                        if (!oldAppDataMap.containsKey(appData.key)) {
                            // The values object is shared by every insert and each insert
                            // overwrites all five columns.
                            contentValues.put("guid", newNoteGuid)
                            contentValues.put("linked_notebook_guid", linkedNotebookGuid)
                            contentValues.put("key", appData.key)
                            contentValues.put("value", appData.value)
                            contentValues.put("map_type", DataKind.APP_DATA.value)
                            a.syncStateProvider.insert(NoteProviderUris.LinkedNoteAttrData.linkedNoteAttrData,
                                    contentValues)
                        }
                    }
                }

                // remove any keys that no longer exist and update the values as needed
                val oldAppDataIterator = oldAppDataMap!!.keys.iterator()
                while (oldAppDataIterator.hasNext()) {
                    val key = oldAppDataIterator.next()
                    // && binds before ||, so a key is dropped when it is missing from whichever
                    // new set is present; with both sets null nothing is dropped.
                    if (newAppDataFullMap != null && !newAppDataFullMap!!.containsKey(key) || newAppDataKeys != null && !newAppDataKeys!!.contains(key)) {
                        // key is no longer present
                        a.noteProvider.delete(NoteProviderUris.LinkedNoteAttrData.linkedNoteAttrData,
                                "key=? AND guid =? AND linked_notebook_guid =? AND map_type=?",
                                arrayOf<String>(key, noteGuid, linkedNotebookGuid, DataKind.APP_DATA.value))

                        // Removal through the iterator keeps the walk over the old map valid.
                        oldAppDataIterator.remove()
                    } else if (newAppDataFullMap != null) {
                        // key is present, update its value
                        contentValues.clear()
                        contentValues.put("guid", newNoteGuid)
                        contentValues.put("value", newAppDataFullMap!![key])
                        // Matched by the stored guid and writing the new guid, so a kept row is
                        // re-keyed in the same step.
                        a.syncStateProvider.update(NoteProviderUris.LinkedNoteAttrData.linkedNoteAttrData, contentValues,
                                "guid =? AND map_type =? AND key =?", arrayOf<String>(noteGuid, DataKind.APP_DATA.value, key))
                    }
                }

                // Moves rows still under the stored guid, such as those kept when only keys came,
                // to the new guid.
                if (guidUpdated) {
                    contentValues.clear()
                    contentValues.put("guid", newNoteGuid)
                    a.syncStateProvider.update(NoteProviderUris.LinkedNoteAttrData.linkedNoteAttrData, contentValues,
                            "guid=? AND map_type=?", arrayOf<String>(noteGuid, DataKind.APP_DATA.value))
                }
            } catch (e: SQLiteConstraintException) {
                // A constraint failure is logged with both maps and rethrown, leaving the rows
                // written so far in place.
                LOG.warn(StringBuilder("Failed to update AppDataMap for note:")
                        .append(linkedNote.getGuid())
                        .append(" old AppDataMap:")
                        .append(oldAppDataMap)
                        .append(" new AppDataMap: ")
                        .append(newAppDataFullMap).toString(), e)
                throw e
            }

        }

        /**
         * Reconciles a linked note's classification rows with the note's classifications. New keys
         * are inserted, missing keys deleted and rows moved to the new guid when it changed.
         * Values of keys already stored are not updated, and a failed or null read counts as an
         * empty map, which deletes every stored classification.
         */
        private fun updateClassificationMap(a: AbstractAccount, noteGuid: String,
                                            linkedNote: Note, linkedNotebookGuid: String) {
            val newNoteGuid = linkedNote.getGuid()
            val contentValues = ContentValues()
            contentValues.put("guid", newNoteGuid)
            contentValues.put("linked_notebook_guid", linkedNotebookGuid)

            var newClassificationMap: Map<String, String>? = null
            try {
                newClassificationMap = linkedNote.getAttributes().getClassifications()
            } catch (e: Exception) {
                LOG.error("updateLinkedNoteAttributesClassficationDataValues()::error" + e, e)
                newClassificationMap = null
            }

            // A null map is replaced by an empty one, which means every stored key is deleted
            // below.
            if (newClassificationMap == null) {
                newClassificationMap = HashMap<String, String>()
            }

            // Compared ignoring case, as in updateAppDataMap.
            var guidUpdated = !newNoteGuid.equals(noteGuid, ignoreCase = true)
            var oldClassificationMap = a.helperStore.getClassificationMap(noteGuid, true)
            if (oldClassificationMap == null) {
                oldClassificationMap = HashMap<String, String>()
                guidUpdated = false
            }
            try {
                // add new keys and values
                val newClassIterator = newClassificationMap!!.keys.iterator()
                while (newClassIterator.hasNext()) {
                    val key = newClassIterator.next()
                    val `val` = newClassificationMap!![key]
                    // Only keys not stored yet are inserted; guid and linked_notebook_guid stay
                    // set from the top of the method.
                    if (!oldClassificationMap!!.containsKey(key)) {
                        contentValues.put("key", key)
                        contentValues.put("value", `val`)
                        contentValues.put("map_type", DataKind.CLASSIFICATION_DATA.value)
                        a.syncStateProvider.insert(NoteProviderUris.LinkedNoteAttrData.linkedNoteAttrData,
                                contentValues)
                    }
                }

                val oldClassIterator = oldClassificationMap!!.keys.iterator()
                while (oldClassIterator.hasNext()) {
                    val key = oldClassIterator.next()
                    // Deleted under the stored guid, before any rename.
                    if (!newClassificationMap!!.containsKey(key)) {
                        a.noteProvider.delete(NoteProviderUris.LinkedNoteAttrData.linkedNoteAttrData,
                                "key=? AND guid =? AND linked_notebook_guid =? AND map_type=?",
                                arrayOf<String>(key, noteGuid, linkedNotebookGuid, DataKind.CLASSIFICATION_DATA.value))
                    }
                }

                // Runs only when stored rows existed and the guid changed.
                if (guidUpdated) {
                    contentValues.clear()
                    contentValues.put("guid", newNoteGuid)
                    a.syncStateProvider.update(NoteProviderUris.LinkedNoteAttrData.linkedNoteAttrData, contentValues,
                            "guid=? AND map_type=?", arrayOf<String>(noteGuid, DataKind.CLASSIFICATION_DATA.value))
                }
            } catch (e: SQLiteConstraintException) {
                LOG.warn(StringBuilder("Failed to update AppDataKeys for note:")
                        .append(linkedNote.getGuid())
                        .append(" old AppDataKeys:")
                        .append(oldClassificationMap)
                        .append(" new AppDataKeys: ").append(newClassificationMap).toString(), e)
                throw e
            }

        }

        /**
         * Moves a linked note from passedGuid to the note's guid and sets its usn without touching
         * content. With a null passedGuid only the usn of the note and snippet rows change.
         * Otherwise attribute data, tags, resources and snippets move too and the mapping is
         * recorded. It ends with the content-class broadcast, which reads create/update permission
         * from the restrictions of sharedNotebookGuid.
         */
        @JvmStatic
        fun updateLinkedNoteGuidsAndUsnOnly(account: AbstractAccount, passedGuid: String?, sharedNotebookGuid: String?, note: Note) {
            val guid = note.guid
            LOG.debug("updateLinkedNoteGuidsAndUsnOnly()::updating notes::$guid passed guid =$passedGuid", null)
            val notesValues = ContentValues()
            // The guid column is written only when there is an old guid to rename from.
            if (!TextUtils.isEmpty(passedGuid)) {
                notesValues.put("guid", guid)
            }
            notesValues.put("usn", note.updateSequenceNum)

            // A null passedGuid falls back to the note's guid; the update is limited to the row in
            // sharedNotebookGuid.
            account.syncStateProvider.update(Uri.withAppendedPath(NoteProviderUris.LinkedNotes.linkedNotes, passedGuid ?: note.guid), notesValues,
                    "linked_notebook_guid =?", arrayOf(sharedNotebookGuid))
            if (!TextUtils.isEmpty(passedGuid)) {
                notesValues.clear()
                notesValues.put("guid", guid)
                account.syncStateProvider.update(NoteProviderUris.LinkedNoteAttrData.linkedNoteAttrData, notesValues, "guid=? AND map_type=?",
                        arrayOf(passedGuid, DataKind.APP_DATA.value))
                notesValues.clear()
                notesValues.put("guid", guid)
                account.syncStateProvider.update(NoteProviderUris.LinkedNoteAttrData.linkedNoteAttrData, notesValues, "guid=? AND map_type=?",
                        arrayOf(passedGuid, DataKind.CLASSIFICATION_DATA.value))
                // The old guid is known to be non-empty here.
                addGuidUpdate(account, passedGuid!!, note.guid, note.updateSequenceNum)
                notesValues.clear()
                notesValues.put("note_guid", guid)
                account.syncStateProvider.update(NoteProviderUris.LinkedNoteTags.linkedNoteTags, notesValues, "note_guid=?", arrayOf(passedGuid))

                // Moves any attribute rows still under passedGuid, whatever their map type.
                updateLinkedNoteAttributes(account, passedGuid, note)
            }
            if (!TextUtils.isEmpty(passedGuid)) {
                notesValues.clear()
                notesValues.put("note_guid", note.guid)
                account.syncStateProvider.update(NoteProviderUris.LinkedResources.linkedResources, notesValues, "note_guid=?", arrayOf(passedGuid))
            }
            notesValues.clear()
            if (!TextUtils.isEmpty(passedGuid)) {
                notesValues.put("note_guid", note.guid)
            }
            notesValues.put("usn", note.updateSequenceNum)
            // The snippet row takes the new usn and, when there is an old guid, the new note guid.
            account.syncStateProvider.update(NoteProviderUris.Snippets.snippets, notesValues, "note_guid=?", arrayOf(passedGuid ?: note.guid))

            val cls = NoteBroadcaster.fromKey(note.attributes.contentClass)
            if (cls != null) {
                // blockingGet waits for the restrictions lookup on the calling thread, and only
                // when a broadcaster exists for the content class.
                val notebook: Notebook? = NotePermissions.getNotebookRestrictions(account, sharedNotebookGuid).blockingGet()
                cls.onLinkedNoteUpdated(passedGuid ?: note.guid, sharedNotebookGuid, note,
                    if (!note.isActive) 3 else 2,
                    DbSchedulers.canCreateOrUpdateNotes(notebook))
            }
        }

        /**
         * For each of the note's resources whose body hash matches a stored linked resource of
         * passedGuid, the stored row is updated from the service copy. Nothing is inserted or
         * deleted here, unlike updateLinkedNoteResources; it is used when the note's usn already
         * matches.
         */
        private fun updateLinkedResourcesByHash(account: AbstractAccount, noteStoreClient: BaseSession, passedGuid: String?, note: Note,
                                                sharedNotebookGuid: String?) {
            val gonnaBeLinkedRsrcs = note.resources
            // Keys are the hex of the stored hash, compared with the hex of each incoming body
            // hash.
            val existingLinkedRsrcs = getResourcesByHash(account, passedGuid, true, false)
            if (gonnaBeLinkedRsrcs == null) {
                return
            }
            for (rsrc in gonnaBeLinkedRsrcs) {
                val rsrcHash = EvernoteStoreUtils.toHexString(rsrc.data.bodyHash)
                if (existingLinkedRsrcs.containsKey(rsrcHash)) {
                    // sharedNotebookGuid is asserted non-null here, so a null one throws as soon
                    // as a resource matches.
                    updateLinkedResource(account, noteStoreClient, existingLinkedRsrcs[rsrcHash]!!.guid, sharedNotebookGuid!!, rsrc)
                }
            }
        }

        /**
         * Brings a linked note's resources in line with the service. Resources matched by body
         * hash are updated and their guid changes recorded, new ones are inserted with their app
         * data, and stored ones no longer on the note are deleted unless their usn is 0. Then the
         * snippet row's thumbnail columns are rewritten, or inserted when no row exists.
         */
        private fun updateLinkedNoteResources(account: AbstractAccount, noteStoreClient: BaseSession, passedGuid: String?, note: Note,
                                              sharedNotebookGuid: String) {
            val allLinkedResources: List<NoteResource> = note.resources ?: ArrayList()
            val existingLinkedRsrcs = getResourcesByHash(account, passedGuid, true, false) as HashMap<String, Resource>
            var hasLinkedChanges = false
            var haveGuidChanges = false
            // Keyed by MIME type, so more than one entry means the note mixes types.
            val linkedMimeTypes = HashMap<String, Boolean>()

            // insert new resources and update the ones already stored
            allLinkedResources.forEach { LinkedRsrc ->
                linkedMimeTypes[LinkedRsrc.mime] = true
                val rsrcHash = EvernoteStoreUtils.toHexString(LinkedRsrc.data.bodyHash)
                // Matched by content hash, not guid, so a resource the service renamed still finds
                // its stored row.
                if (existingLinkedRsrcs.containsKey(rsrcHash)) {
                    // already in the db
                    val existingRsrcGuid = existingLinkedRsrcs[rsrcHash]!!.guid
                    updateLinkedResource(account, noteStoreClient, existingRsrcGuid, sharedNotebookGuid, LinkedRsrc)
                    if (existingRsrcGuid != LinkedRsrc.guid) {
                        addGuidUpdate(account, existingRsrcGuid, LinkedRsrc.guid, LinkedRsrc.updateSequenceNum)
                        LOG.debug("updateLinkedNoteResources()::resource guidswap: " + existingRsrcGuid
                                + " -> " + LinkedRsrc.guid, null)
                        haveGuidChanges = true
                    }
                    // Removing matched entries leaves only stored resources that the note no
                    // longer has.
                    existingLinkedRsrcs.remove(rsrcHash)
                } else {
                    // not in the db yet, so add it
                    val linkedResourceList = ArrayList<NoteResource>(1)
                    linkedResourceList.add(LinkedRsrc)
                    val resolverOperations = ArrayList<ContentValues>(1)
                    val appDataResolverOperations = ArrayList<ContentValues>()
                    // A one-resource list; its app data rows are inserted before the resource row.
                    collectResourceValues(noteStoreClient, linkedResourceList, false, sharedNotebookGuid, resolverOperations,
                            appDataResolverOperations)
                    DeviceHelper.bulkInsert(account, appDataResolverOperations, true, NoteProviderUris.LinkedResourceAppData.linkedResourceAppData)
                    DeviceHelper.bulkInsert(account, resolverOperations, true, NoteProviderUris.LinkedResources.linkedResources)
                    hasLinkedChanges = true
                }
            }
            // remove any unused resources
            for (rsrc in existingLinkedRsrcs.values) {
                // Leftovers with usn 0 are kept; any other leftover is deleted together with its
                // app data.
                if (rsrc.usn != 0) {
                    val contentUri = Uri.withAppendedPath(NoteProviderUris.LinkedResources.linkedResources, rsrc.guid)
                    account.noteProvider.delete(contentUri, null, null)
                    account.noteProvider.delete(NoteProviderUris.LinkedResourceAppData.linkedResourceAppData, "guid=?", arrayOf(rsrc.guid))
                    hasLinkedChanges = true
                }
            }

            var noteThumbMime: String? = null

            // check/update thumbnail data
            val strategy = NoteThumbnails.selectThumbnailCandidate(note.attributes.contentClass, allLinkedResources.iterator())
            // A null candidate leaves the thumbnail MIME type null.
            if (strategy != null) {
                noteThumbMime = strategy.mimeType
            }

            val presentation: ContentValues?
            if (hasLinkedChanges) {
                // Any insert or delete resets the thumbnail columns with usn 0 and deletes the
                // stored thumbnail.
                presentation = ContentValues()
                presentation.put("has_multiple_mime_types", linkedMimeTypes.size > 1)
                presentation.put("res_count", allLinkedResources.size)
                presentation.put("mime_type", noteThumbMime)
                presentation.put("usn", 0)
                presentation.put("note_guid", note.guid)
                if (strategy != null) {
                    presentation.put("res_guid", strategy.guid)
                    presentation.put("bit_mask", strategy.postItFlag)
                } else {
                    presentation.putNull("res_guid")
                    presentation.put("bit_mask", 0)
                }
                ProviderUtils.deleteThumbnail(passedGuid, true, account)
            } else {
                // The returned value picks one of three cases: -1, a non-zero value with the guid
                // unchanged, and anything else.
                val thumbUsn = NoteThumbnails.getThumbnailUsn(account, passedGuid)
                // For -1 a full snippet row is built with usn 0.
                if (thumbUsn == -1) {
                    presentation = ContentValues()
                    presentation.put("usn", 0)
                    presentation.put("has_multiple_mime_types", linkedMimeTypes.size > 1)
                    presentation.put("res_count", allLinkedResources.size)
                    presentation.put("mime_type", noteThumbMime)
                    presentation.put("note_guid", note.guid)
                    if (strategy != null) {
                        presentation.put("res_guid", strategy.guid)
                        presentation.put("bit_mask", strategy.postItFlag)
                    } else {
                        presentation.putNull("res_guid")
                        presentation.put("bit_mask", 0)
                    }
                } else if (thumbUsn != 0 && passedGuid!! == note.guid) {
                    if (thumbUsn > 0 && thumbUsn != note.updateSequenceNum) {
                        presentation = ContentValues()
                        presentation.put("usn", note.updateSequenceNum)
                    } else {
                        presentation = null
                    }
                } else {
                    // Otherwise the row is pointed at the new guid; with no MIME type or a video
                    // type the usn is set, a video's thumbnail data moves, and for other types the
                    // old thumbnail is deleted.
                    presentation = ContentValues()
                    presentation.put("note_guid", note.guid)
                    if (TextUtils.isEmpty(noteThumbMime)) {
                        presentation.put("usn", note.updateSequenceNum)
                    } else if (noteThumbMime!!.startsWith("video/")) {
                        presentation.put("usn", note.updateSequenceNum)
                        ProviderUtils.moveThumbnailData(passedGuid, note.guid, true, account)
                    } else {
                        ProviderUtils.deleteThumbnail(passedGuid, true, account)
                    }
                }

                // A resource guid change also rewrites res_guid and bit_mask when there are values
                // to write.
                if (haveGuidChanges) {
                    if (strategy != null) {
                        presentation?.put("res_guid", strategy.guid)
                        presentation?.put("bit_mask", strategy.postItFlag)
                    }
                }
            }

            if (presentation != null) {
                // Updated by the stored guid; when no row matched, the same values are inserted.
                val rc = account.syncStateProvider.update(NoteProviderUris.Snippets.snippets, presentation, "note_guid=?", arrayOf(passedGuid))
                if (rc == 0) {
                    account.syncStateProvider.insert(NoteProviderUris.Snippets.snippets, presentation)
                }
            }
        }

        /**
         * Reconciles a linked note's tag rows with its tag guids and returns whether any tag was
         * added or removed. A removed tag with no name is unlinked. A removed named tag is
         * unlinked and dropped as unused when one of the new tags has the same lower-case name.
         * Otherwise its row is kept, and the note is marked dirty when the tag is not yet synced.
         * Rows move to the new guid at the end when it changed.
         */
        private fun updateNoteTagsLinked(context: Context?, account: AbstractAccount, passedGuid: String?, note: Note,
                                         linkedNotebookGuid: String): Boolean {
            val guid = note.guid
            val values = ContentValues()
            values.put("note_guid", guid)
            values.put("linked_notebook_guid", linkedNotebookGuid)

            val newNoteTagGuids: List<String> = note.tagGuids ?: emptyList()
            // Compared ignoring case; when no stored tags exist there are no rows to move.
            var guidChanged = !guid.equals(passedGuid, ignoreCase = true)
            var oldNoteTagGuids: List<String>? = account.helperStore.getTagGuidsForNote(passedGuid, true)

            if (oldNoteTagGuids == null) {
                oldNoteTagGuids = emptyList()
                guidChanged = false
            }

            try {
                var tagsChanged = false

                // add any tag relationships that don't already exist
                for (tagGuid in newNoteTagGuids) {
                    // Only tags without a stored row are inserted, so tags already linked are not
                    // inserted twice.
                    if (!oldNoteTagGuids.contains(tagGuid)) {
                        values.put("tag_guid", tagGuid)
                        account.syncStateProvider.insert(NoteProviderUris.LinkedNoteTags.linkedNoteTags, values)
                        tagsChanged = true
                    }
                }

                var tagGuidsToLocalNamesMap: Map<String, String>? = null
                var linkedNotebookIsMine = false
                var tagsToRemoveInLinked = false

                // remove tags from the tag relationship table
                for (tagGuid in oldNoteTagGuids) {
                    if (!newNoteTagGuids.contains(tagGuid)) {
                        // A tag with no linked tag name is unlinked directly.
                        if (account.tagUtil.getTagName(tagGuid, true) == null) {
                            // not a linked tag, so just drop the relationship
                            account.noteProvider.delete(NoteProviderUris.LinkedNoteTags.linkedNoteTags,
                                    "tag_guid=? AND note_guid =?", arrayOf(tagGuid, passedGuid))
                        } else {
                            // The name map is built once, for the first removed named tag, and
                            // reused for the rest.
                            if (tagGuidsToLocalNamesMap == null) {
                                if (account.notebookUtil.getSharedNotebookRecord(linkedNotebookGuid)!!.updateSequenceNum == account.sessionInfo.accountId) {
                                    linkedNotebookIsMine = true
                                }
                                // Maps lower-case names of the new tags to their guids; the flag
                                // makes the lookup use the business tag table.
                                tagGuidsToLocalNamesMap = getLinkedTagNamesByGuid(account, newNoteTagGuids, linkedNotebookGuid, linkedNotebookIsMine)
                            }

                            // A new tag with the same lower-case name replaces the old one: old
                            // "Work" and new "work" under another guid unlink the old row and
                            // remove the old tag if unused.
                            if (tagGuidsToLocalNamesMap!!.size > 0 && tagGuidsToLocalNamesMap.containsKey(
                                            account.tagUtil.getTagName(tagGuid, true).lowercase(Locale.getDefault())
                                    )) {
                                account.noteProvider.delete(NoteProviderUris.LinkedNoteTags.linkedNoteTags,
                                        "tag_guid=? AND note_guid =?", arrayOf(tagGuid, passedGuid))
                                account.tagUtil.removeUnusedLinkedTag(tagGuid, linkedNotebookGuid, linkedNotebookIsMine)
                                continue
                            }
                            // Unsynced tags keep their row and set the flag that marks the note
                            // dirty below.
                            if (!SyncService.isTagSynced(account, tagGuid, linkedNotebookGuid)) {
                                LOG.debug("preserving old tag guid =$tagGuid", null)
                                tagsToRemoveInLinked = true
                            }
                        }
                        tagsChanged = true
                    }
                }

                if (guidChanged) {
                    // the note guid changed, so move its tag rows to the new guid
                    values.clear()
                    values.put("note_guid", guid)
                    account.syncStateProvider.update(NoteProviderUris.LinkedNoteTags.linkedNoteTags, values, "note_guid=?", arrayOf(passedGuid))
                }

                if (tagsToRemoveInLinked) {
                    // mark the note dirty
                    values.clear()
                    values.put("dirty", 1)
                    // Matched by the new guid, since the tag rows were moved above.
                    account.syncStateProvider.update(NoteProviderUris.LinkedNotes.linkedNotes, values, "guid=?", arrayOf(guid))
                }

                return tagsChanged
            } catch (e: SQLiteConstraintException) {
                LOG.error("Failed to update tags for note:" + note.guid + " old tags:" + oldNoteTagGuids + " new tags: "
                        + newNoteTagGuids, e)
                throw e
            }

        }

        private fun updateLinkedNotebookGuidOnly(account: AbstractAccount, noteUpdated: Int, passedGuid: String?, linkedNotebookGuid: String) {
            if (noteUpdated != 1) {
                return
            }
            LOG.debug("updateLinkedNotebookGuidOnly()::updating note::$passedGuid to point to new linkedNotebookGuid = $linkedNotebookGuid", null)
            val values = ContentValues()

            // update the linked notebook guid in the linked notes table
            values.put("linked_notebook_guid", linkedNotebookGuid)
            account.syncStateProvider.update(NoteProviderUris.LinkedNotes.withPath(passedGuid), values, null, null)

            // update the linked notebook guid in the linked note attr table
            values.clear()
            values.put("linked_notebook_guid", linkedNotebookGuid)
            account.syncStateProvider.update(NoteProviderUris.LinkedNoteAttrData.linkedNoteAttrData, values, "guid=?", arrayOf(passedGuid))

            // update the linked notebook guid in the linked note tags table
            values.clear()
            values.put("linked_notebook_guid", linkedNotebookGuid)
            account.syncStateProvider.update(NoteProviderUris.LinkedNoteTags.linkedNoteTags, values, "note_guid=?", arrayOf(passedGuid))

            // update the linked notebook guid in the linked resources table
            values.clear()
            values.put("linked_notebook_guid", linkedNotebookGuid)
            account.syncStateProvider.update(NoteProviderUris.LinkedResources.linkedResources, values, "note_guid=?", arrayOf(passedGuid))

            // update the linked notebook guid in the linked resources app data table
            values.clear()
            values.put("linked_notebook_guid", linkedNotebookGuid)
            account.syncStateProvider.update(NoteProviderUris.LinkedResourceAppData.linkedResourceAppData, values,
                    "guid IN (SELECT guid FROM linked_resources WHERE note_guid=?)", arrayOf(passedGuid))
        }

        /**
         * Linked-notebook form of updateBusinessNotes in which each lookup is limited to the given
         * linked notebook. A note that is not found is either renamed from a sync-error match,
         * with the ENML directory contents copied when no draft was renamed, or collected for
         * addLinkedNotes. A found note with a usn-0 entry only takes the service usn, and a
         * same-usn note refreshes matched resources. The rest are merged under a lock, with
         * reminder flags set and notifications adjusted.
         */
        @JvmStatic
        @Synchronized
        @Throws(Exception::class)
        fun updateLinkedNotes(context: Context?, account: AbstractAccount, linkedNotes: Collection<Note>?, linkedNotebookGuid: String?,
                              noteStoreClient: BaseSession, linkedNotebook: Notebook, sharedNotebookGuid: String) {
            // The collection is asserted non-null, so a null one throws before any note is read.
            LOG.debug("updateLinkedNotes()::" + linkedNotes!!.size + " notes", null)
            val notesToAdd = ArrayList<Note>()
            val notesProjection = LINKED_NOTE_COLUMNS
            var c: Cursor? = null
            // Both guid and linked notebook are in the selection below, so a found row always
            // belongs to this linked notebook.
            val uri = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "alllinkednotes").buildUpon()
                    .appendQueryParameter("limit", "1").build()
            for (note in linkedNotes) {
                // Reset for every note; the finally block unlocks lockGuid only while releaseLock
                // is true.
                var lockGuid: String? = null
                var releaseLock = false
                try {
                    c = account.notebookProvider.query(uri, notesProjection, "guid=? AND linked_notebook_guid=?",
                            arrayOf(note.guid, linkedNotebookGuid), null)
                    // A null cursor counts as not found.
                    if (!(c?.moveToFirst() ?: false)) {
                        val passedOldGuid = findNoteGuid(account, note, true, 0, false, null, true, linkedNotebookGuid)
                        if (!TextUtils.isEmpty(passedOldGuid)) {
                            val newGuid = note.guid

                            LOG.debug("[case 1,2 linked]matching note found in sync error table oldGuid = $passedOldGuid new guid = $newGuid", null)
                            EditingSessionManager.getInstance().lockEditing(passedOldGuid)
                            releaseLock = true
                            lockGuid = passedOldGuid
                            LOG.debug("[case 1,2 linked]uploadNote::got lock", null)

                            // Renames the rows from the local guid to the service guid and sets
                            // the usn.
                            updateLinkedNoteGuidsAndUsnOnly(account, passedOldGuid, linkedNotebookGuid, note)

                            // 3. update the draft table
                            if (!EditingSessionManager.getInstance().applyChange(note.updateSequenceNum, passedOldGuid, newGuid)) {
                                // We didn't find a draft to rename, which means we
                                // need move the existing note html over.
                                val passedNewDir = account.linkedNoteProvider.getEnmlPath(newGuid, true, true, false)
                                val passedOldDir = account.linkedNoteProvider.getEnmlPath(passedOldGuid, true, false, false)

                                // Only when the old directory exists are its contents copied; a
                                // missing one leaves the new guid without copied files.
                                if (File(passedOldDir).exists()) {
                                    // copy the note html over
                                    FileUtils2.copyDirContents(File(passedOldDir), File(passedNewDir))
                                }
                            }
                            // 4. clear the error table
                            LOG.debug("[case 1,2 linked]clearing the error table", null)
                            SyncService.clearSyncError(account, passedOldGuid, null)

                            // Unlocked here and releaseLock cleared so that the finally block does
                            // not unlock a second time.
                            try {
                                EditingSessionManager.getInstance().unlockEditing(passedOldGuid)
                            } catch (e: Exception) {
                                LOG.warn("Couldn't release draft lock", e)
                            }

                            releaseLock = false

                            continue
                        }
                        LOG.debug("+++ adding new linked note (" + note.guid + ")", null)
                        notesToAdd.add(note)
                        continue
                    }
                    val newGuid = note.guid
                    // A usn-0 error entry with the same guid in this linked notebook.
                    val oldUnchangedGuid = findNoteGuid(account, note, false, 0, true, newGuid, true, linkedNotebookGuid)
                    if (!TextUtils.isEmpty(oldUnchangedGuid)) {
                        LOG.debug("[case 3,4 linked]matching note found in sync error table guid = $newGuid", null)
                        EditingSessionManager.getInstance().lockEditing(newGuid)
                        releaseLock = true
                        lockGuid = newGuid
                        LOG.debug("case 3,4 linked]uploadNote::got lock", null)

                        // A null old guid changes only usn columns, and the guid stays.
                        updateLinkedNoteGuidsAndUsnOnly(account, null, linkedNotebookGuid, note)

                        // 3. update the draft table
                        EditingSessionManager.getInstance().applyChange(note.updateSequenceNum, newGuid, newGuid)

                        // 4. clear the error table
                        LOG.debug("case 3,4 linked]clearing the error table", null)
                        SyncService.clearSyncError(account, newGuid, linkedNotebookGuid)

                        try {
                            EditingSessionManager.getInstance().unlockEditing(newGuid)
                        } catch (e: Exception) {
                            LOG.warn("Couldn't release draft lock", e)
                        }

                        releaseLock = false

                        continue
                    }
                    // Position 7 of LINKED_NOTE_COLUMNS is usn; the single row found is compared.
                    val existingUsn = c!!.getInt(7)
                    c.getInt(0)
                    if (existingUsn == note.updateSequenceNum) {
                        // remote server and local provider have the same copy of this file
                        LOG.debug("we already have the latest copy of this note:" + note.guid + "++++++++++++++++++", null)

                        // Resources whose hash matches are still refreshed; updateLinkedResource
                        // skips those whose usn matches and that are clean.
                        updateLinkedResourcesByHash(account, noteStoreClient, note.guid, note, linkedNotebookGuid)

                        continue
                    }

                    // check whether we've changed alarms
                    val oldReminderTimes = Reminder(c.getLong(10), c.getLong(9), c.getLong(11))
                    // The old times come from positions 10, 9 and 11, task_date, task_due_date and
                    // task_complete_date.
                    val newReminderTimes = Reminder(note.attributes)

                    val notifyExistingTime = !oldReminderTimes.matchesTime(newReminderTimes)
                    val reminderOrderChanged = !(oldReminderTimes.matchesOrderAndDoneTime(newReminderTimes))
                    // Only SyncService flags are set here, where updateBusinessNotes starts or
                    // schedules a sync instead.
                    if (notifyExistingTime) {
                        SyncService.setReminderTimesChanged(true)
                    } else if (reminderOrderChanged) {
                        SyncService.setReminderOrderChanged(true)
                    }

                    LOG.debug("... updating linked note ($newGuid)", null)
                    try {
                        LOG.debug("updateNotes::abt to get lock+++++++++++++++++++++++++++++++++++++++++++$newGuid", null)
                        EditingSessionManager.getInstance().lockEditing(newGuid)
                        LOG.debug("uploadNote::got lock", null)
                        releaseLock = true
                        lockGuid = newGuid
                        LOG.debug("uploadNote::got lock", null)

                        // The shared notebook guid is passed through to the merge.
                        NoteConflictMerger.performMerge(account, newGuid, true, note, null, null, noteStoreClient, linkedNotebook, linkedNotebookGuid, sharedNotebookGuid)
                    } finally {
                        LOG.debug("SyncService::released lock", null)
                    }

                    // Uses isPendingWithTime, so reminders without a time get no notification
                    // change.
                    if (oldReminderTimes.isPendingWithTime()) {
                        // Cancels when the time changed and the new reminder is done or has no
                        // time; otherwise updates, passing the old time.
                        if (notifyExistingTime && (newReminderTimes.doneTime != null || newReminderTimes.time == null)) {
                            NotificationHelper.cancelReminderNotification(account, note.guid, note.notebookGuid, null)
                        } else {
                            NotificationHelper.updateReminderNotification(account, note.guid, note.notebookGuid, oldReminderTimes.time)
                        }
                    }
                    // Unlocked on success; if the merge throws, releaseLock is still true and the
                    // finally block unlocks instead.
                    try {
                        EditingSessionManager.getInstance().unlockEditing(newGuid)
                    } catch (e: Exception) {
                        LOG.warn("Couldn't release draft lock", e)
                    }

                    releaseLock = false

                } finally {
                    if (releaseLock) {
                        try {
                            EditingSessionManager.getInstance().unlockEditing(lockGuid)
                        } catch (e: Exception) {
                            LOG.warn("Couldn't release draft lock", e)
                        }
                    }
                    // Closed once per note; the variable is reassigned at the start of the next
                    // pass.
                    c?.close()
                }
            }

            if (notesToAdd.size > 0) {
                // The last argument is passed as metadataOnly for the added notes.
                addLinkedNotes(account, notesToAdd, linkedNotebookGuid, noteStoreClient, linkedNotebook, true)
            }
        }

        /**
         * Overwrites a stored linked resource, found by guid, with the service's version unless
         * the stored row already has the same usn and is clean. The row update is limited to
         * linkedNotebookGuid, and the resource's app data is reconciled afterwards. If the update
         * throws SQLException and a row under the resource's new guid exists, that row is updated
         * instead; otherwise the exception is rethrown.
         */
        @JvmStatic
        @Throws(com.evernote.edam.error.AppFeedbackInfo::class, com.evernote.thrift.TException::class, com.evernote.edam.error.ContentDecodeException::class, com.evernote.edam.error.EdamNotFoundException::class)
        fun updateLinkedResource(account: AbstractAccount, baseSession: BaseSession, guid: String, linkedNotebookGuid: String, resource: NoteResource) {
            var cursor: Cursor? = null
            var upToDate = false
            try {
                cursor = account.notebookProvider.query(Uri.withAppendedPath(NoteProviderUris.LinkedResources.linkedResources, guid), arrayOf("usn", "dirty"), null, null, null)
                // Stored usn 8 and dirty 0 with service usn 8 is skipped; dirty 1 is rewritten and
                // cleared.
                if (cursor != null && cursor.moveToFirst() && resource.getUpdateSequenceNum() == cursor.getInt(0) && cursor.getInt(1) == 0) {
                    upToDate = true
                    LOG.debug("updateLinkedResource()::we already have the latest usn & non dirty for this res", null as Throwable?)
                }
            } catch (e: Exception) {
                // Any failure reading the stored row closes the cursor and returns without
                // writing.
                cursor?.close()
                return
            } catch (th: Throwable) {
                cursor?.close()
                throw th
            }
            cursor?.close()
            if (upToDate) {
                return
            }
            val values = buildResourceContentValues(resource)
            // The service copy is stored clean.
            values.put("dirty", false)
            try {
                account.syncStateProvider.update(Uri.withAppendedPath(NoteProviderUris.LinkedResources.linkedResources, guid), values, "linked_notebook_guid =?", arrayOf(linkedNotebookGuid))
                updateResourceAppData(account, guid, resource, linkedNotebookGuid, baseSession)
            } catch (e: SQLException) {
                val newGuid = resource.getGuid()
                LOG.error("Unable to update linked resource (" + guid + ") with new guid (" + newGuid + ")", e)
                val existingCursor = account.notebookProvider.query(NoteProviderUris.LinkedResources.linkedResources, arrayOf("guid"), "guid=?", arrayOf(newGuid), null)
                try {
                    // Without a row under the new guid, the original exception is rethrown after
                    // the cursor closes.
                    if (existingCursor == null || existingCursor.count <= 0) {
                        throw e
                    }
                    LOG.error("Linked resource with guid ($newGuid) already exists, update it instead", null as Throwable?)
                    // The fallback updates only the row; app data is not reconciled on this path.
                    account.syncStateProvider.update(Uri.withAppendedPath(NoteProviderUris.LinkedResources.linkedResources, newGuid), values, null, null)
                } finally {
                    existingCursor?.close()
                }
            }
        }

        /**
         * Reconciles a linked resource's app data rows. Rows move to the new guid first, keys new
         * to the resource are inserted, keys gone are deleted and kept keys get fresh values.
         * Values are fetched one key at a time on a new sync connection, and only when at least
         * one old or new key makes ResourceAppDataUtil.requiresValue true; otherwise the rows hold
         * keys only.
         */
        @Throws(com.evernote.thrift.TException::class, com.evernote.edam.error.AppFeedbackInfo::class, com.evernote.edam.error.ContentDecodeException::class, com.evernote.edam.error.EdamNotFoundException::class)
        private fun updateResourceAppData(account: AbstractAccount, oldGuid: String, resource: NoteResource, linkedNotebookGuid: String, baseSession: BaseSession) {
            val guid = resource.getGuid()
            val contentValues = ContentValues()
            var keysOnly: Set<String>? = null
            try {
                val applicationData = resource.getAttributes().getApplicationData()
                if (applicationData != null) {
                    keysOnly = applicationData.getKeysOnly()
                }
            } catch (e: Exception) {
                LOG.error("updateNoteAppDataValues()::error" + e, e)
            }
            // Compared ignoring case; no stored keys means there is nothing to move.
            var guidChanged = !guid.equals(oldGuid, ignoreCase = true)
            val appDataKeys = getAppDataKeys(account, oldGuid, false)
            val newKeys: Set<String> = keysOnly ?: emptySet()
            val oldKeys: List<String>
            if (appDataKeys == null) {
                oldKeys = emptyList()
                guidChanged = false
            } else {
                oldKeys = appDataKeys
            }
            // Some keys need their values fetched from the server
            var fetchValues = false
            // One key that needs a value turns fetching on for all keys: with keys {a, b} where
            // only b needs a value, both values are fetched.
            for (key in oldKeys) {
                fetchValues = fetchValues or ResourceAppDataUtil.requiresValue(key)
            }
            for (key in newKeys) {
                fetchValues = fetchValues or ResourceAppDataUtil.requiresValue(key)
            }
            try {
                // The rename runs before inserts and deletes, so those use the new guid.
                if (guidChanged) {
                    contentValues.clear()
                    contentValues.put("guid", guid)
                    account.syncStateProvider.update(NoteProviderUris.LinkedResourceAppData.linkedResourceAppData, contentValues, "guid=?", arrayOf(oldGuid))
                }
                for (key in newKeys) {
                    if (!oldKeys.contains(key)) {
                        contentValues.clear()
                        contentValues.put("guid", guid)
                        contentValues.put("linked_notebook_guid", linkedNotebookGuid)
                        contentValues.put("key", key)
                        if (fetchValues) {
                            val connection = baseSession.getSyncConnection()
                            try {
                                contentValues.put("value", connection.noteStore().getResourceApplicationDataEntry(baseSession.authenticationToken, guid, key))
                            } finally {
                                // The connection is released even when the fetch throws.
                                connection.release()
                            }
                        }
                        account.syncStateProvider.insert(NoteProviderUris.LinkedResourceAppData.linkedResourceAppData, contentValues)
                    }
                }
                for (key in oldKeys) {
                    if (!newKeys.contains(key)) {
                        // Deleted by the new guid, which is where the rows are after the rename.
                        account.noteProvider.delete(NoteProviderUris.LinkedResourceAppData.linkedResourceAppData, "key=? AND guid =? AND linked_notebook_guid =?", arrayOf(key, guid, linkedNotebookGuid))
                    } else if (fetchValues) {
                        contentValues.clear()
                        val connection = baseSession.getSyncConnection()
                        try {
                            contentValues.put("value", connection.noteStore().getResourceApplicationDataEntry(baseSession.authenticationToken, guid, key))
                        } finally {
                            connection.release()
                        }
                        account.syncStateProvider.update(NoteProviderUris.LinkedResourceAppData.linkedResourceAppData, contentValues, "key =? AND guid =? AND linked_notebook_guid =?", arrayOf(key, guid, linkedNotebookGuid))
                    }
                }
            } catch (e: SQLiteConstraintException) {
                LOG.warn("Failed to update res app data for:" + resource.getGuid() + " old appdata keys:" + oldKeys + " new appdata keys: " + newKeys, e)
                throw e
            }
        }

        /**
         * Stores the service or merged version of a personal note under oldGuid. It writes the row
         * with its total size, adjusts notebook sizes and note counts, and reconciles app data,
         * classifications, tags and resources against rows still under oldGuid. When the guid
         * changed it then renames every row and the note's files. Afterwards it calls
         * ProviderUtils.clearHtml, marks search entries dirty and raises reminder flags, and it
         * broadcasts only for updates from the service.
         */
        @JvmStatic
        @Throws(Exception::class)
        fun updateNote2(context: Context, account: AbstractAccount, oldGuid: String, note: Note, metadataOnly: Boolean, fullSync: Boolean, updatedFromServer: Boolean, baseSession: BaseSession, syncConnection: SyncConnection, change: Int, isDraft: Boolean) {
            LOG.debug("updateNote()::updating notes::" + note.getGuid() + "::updatedFromServer=" + updatedFromServer, null as Throwable?)
            // metadataOnly fills the cached column and fullSync switches the address lookup.
            val values = buildNoteValues(account, note, metadataOnly, fullSync)
            values.put("state_mask", SyncFlags.mergeFlags(change, 0, 3))
            if (isDraft) {
                // The draft snapshot is written under the old guid before the row changes.
                NoteConflictMerger.writeDraftSnapshot(account, oldGuid, false)
            }
            values.put("dirty", isDraft)
            // The size written is the content length plus the data size of every resource.
            val noteSize = putTotalSize(note, values)
            values.put("size_delta", 0)
            // A stored size other than -1 adds the difference to the note's notebook: stored 1000
            // and new 1500 add 500.
            val oldSize = account.helperStore.getNoteSize(oldGuid)
            if (oldSize != -1L) {
                account.notebookUtil.addNotebookSize(note.getNotebookGuid(), noteSize - oldSize)
            }
            var isReminder = false
            var isReminderDeletedOrExpired = false
            var isReminderDone = false
            var titleChanged = false
            // A deleted note reads its reminder status, a note keeping its guid only checks
            // whether a reminder title changed, and a renamed note reads its status again.
            if (note.getDeleted() != 0L) {
                val reminderStatus = BooleanArray(3)
                ReminderUtil.getReminderStatus(account, reminderStatus, oldGuid, false)
                isReminder = reminderStatus[0]
                isReminderDeletedOrExpired = reminderStatus[1]
                isReminderDone = reminderStatus[2]
            } else if (oldGuid == note.getGuid()) {
                titleChanged = ReminderUtil.isReminderSetAndTitleChanged(account, oldGuid, false, note.getTitle())
            } else {
                val reminderStatus = BooleanArray(3)
                ReminderUtil.getReminderStatus(account, reminderStatus, oldGuid, false)
                isReminder = reminderStatus[0]
                isReminderDeletedOrExpired = reminderStatus[1]
                isReminderDone = reminderStatus[2]
            }
            var cursor: Cursor? = null
            var oldNotebookGuid: String? = null
            var notebookChanged = false
            var wasActive = false
            try {
                cursor = account.notebookProvider.query(NoteProviderUris.Notes.withPath(oldGuid), arrayOf("notebook_guid", "is_active"), null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    oldNotebookGuid = cursor.getString(0)
                    // Any difference counts as a move; with no stored row the flag stays false.
                    notebookChanged = !note.getNotebookGuid().equals(cursor.getString(0))
                    wasActive = cursor.getInt(1) == 1
                }
            } finally {
                cursor?.close()
            }
            val updatedRows = account.syncStateProvider.update(Uri.withAppendedPath(NoteProviderUris.Notes.notes, oldGuid), values, null, null)
            // stayedInNotebook and isNowActive go to the current notebook; an active note that
            // moved also updates its old notebook.
            val stayedInNotebook = wasActive && !notebookChanged
            val isNowActive = updatedRows > 0 && note.isActive()
            val movedFromNotebook = wasActive && notebookChanged
            account.notebookUtil.updateNoteCountIfChanged(note.getNotebookGuid(), false, stayedInNotebook, isNowActive)
            if (movedFromNotebook) {
                account.notebookUtil.updateNoteCountIfChanged(oldNotebookGuid, false, true, false)
            }
            // When the notebook changes, the old size leaves the old notebook and moves to the new
            // one, which together with the size-difference adjustment above ends at the new size.
            if (notebookChanged) {
                // Example: stored 1000, new 1500, moved from A to B. Above, B gets +500; here A
                // gets -1000 and B +1000, ending at A -1000 and B +1500. With no stored size the
                // new size moves.
                val movedSize = if (oldSize != -1L) oldSize else noteSize
                account.notebookUtil.addNotebookSize(oldNotebookGuid, -movedSize)
                account.notebookUtil.addNotebookSize(note.getNotebookGuid(), movedSize)
            }
            updateNoteAppData(account, oldGuid, note)
            updateNoteClassifications(account, oldGuid, note)
            if (oldGuid != note.getGuid()) {
                addGuidUpdate(account, oldGuid, note.getGuid(), note.getUpdateSequenceNum())
                SearchIndex.removeNoteIndexEntries(account, oldGuid, note.getGuid())
            }
            val updateNoteTags = updateNoteTags(account, oldGuid, note)
            // false keeps leftover stored resources with usn 0 and deletes the others.
            updateNoteResources(account, baseSession, syncConnection, oldGuid, note, false)
            if (oldGuid != note.getGuid()) {
                // Renames the rows in notes, tags, resources, attribute data, snippets and search
                // index in one transaction, then moves the note directory.
                migrateNoteGuid(account, oldGuid, note)
            }
            // Uses the new guid, since the rows have been renamed by now.
            refreshNote(account, note.getGuid())
            if (metadataOnly) {
                SearchIndex.markDirty(account, oldGuid, "meta", null as String?)
            } else {
                SearchIndex.markDirty(account, oldGuid, "enml", null as String?)
                SearchIndex.markDirty(account, oldGuid, "meta", null as String?)
            }
            // A reminder on a deleted or renamed note cancels its notification; due or done
            // changes mark reminders dirty; otherwise a changed title on a reminder note does.
            if (isReminder) {
                SyncService.setReminderNotificationsDirty(true)
                NotificationHelper.cancelReminderNotification(account, oldGuid, null, null)
            } else if (isReminderDeletedOrExpired || isReminderDone) {
                SyncService.setRemindersDirty(true)
            } else {
                if (titleChanged) {
                    SyncService.setRemindersDirty(true)
                }
            }
            updateNoteExtras(account, note)
            // Only updates from the service broadcast; the tags flag carries whether
            // updateNoteTags changed rows.
            if (updatedFromServer) {
                val fromKey = NoteBroadcaster.fromKey(note.getAttributes().getContentClass())
                if (fromKey != null) {
                    fromKey.onLinkedNoteUpdated(oldGuid, null, note, if (note.isActive()) 2 else 3, true)
                }
                broadcastNoteUpdated(context, oldGuid, updateNoteTags)
            }
        }

        /**
         * Personal-note form of updateAppDataMap. It inserts app data keys not stored under
         * oldGuid, deletes those missing from the new full map or key set, updates values when a
         * full map came, and finally moves all app data rows to the new guid.
         */
        @JvmStatic
        @Throws(com.evernote.edam.error.AppFeedbackInfo::class, com.evernote.thrift.TException::class, com.evernote.edam.error.ContentDecodeException::class, com.evernote.edam.error.EdamNotFoundException::class)
        private fun updateNoteAppData(account: AbstractAccount, oldGuid: String, note: Note) {
            var fullMap: Map<String, String>? = null
            var keysOnly: Set<String>? = null
            LOG.debug("updateNoteAppDataValues()", null as Throwable?)
            val guid = note.getGuid()
            val contentValues = ContentValues()
            try {
                val applicationData = note.getAttributes().getApplicationData()
                if (applicationData != null) {
                    if (applicationData.isSetFullMap()) {
                        fullMap = applicationData.getFullMap()
                    } else {
                        keysOnly = applicationData.getKeysOnly()
                    }
                }
            } catch (e: Exception) {
                LOG.error("updateNoteAppDataValues()::error" + e, e)
                // Only the key set is reset on a read failure.
                keysOnly = null
            }
            val appDataValues = account.helperStore.getAppDataValues(oldGuid, false)
            var guidChanged = !guid.equals(oldGuid, ignoreCase = true)
            // No stored rows means there is nothing to rename.
            if (appDataValues == null) {
                guidChanged = false
            }
            val existing: MutableMap<String, String> = appDataValues ?: HashMap()
            try {
                if (fullMap != null) {
                    // Example: stored {a, b} and full map {b, c}: c is inserted, a is deleted and
                    // b's value is updated.
                    for (entry in fullMap.entries) {
                        if (!existing.containsKey(entry.key)) {
                            contentValues.clear()
                            contentValues.put("guid", guid)
                            contentValues.put("key", entry.key)
                            contentValues.put("value", entry.value)
                            contentValues.put("map_type", DataKind.APP_DATA.value)
                            account.syncStateProvider.insert(NoteProviderUris.NoteAttrData.noteAttrData, contentValues)
                        }
                    }
                }
                for (key in existing.keys) {
                    // Keys missing from whichever new set is present are deleted. The delete
                    // matches on oldGuid, because the rows are re-keyed only afterwards.
                    if (fullMap != null && !fullMap.containsKey(key) || keysOnly != null && !keysOnly.contains(key)) {
                        account.noteProvider.delete(NoteProviderUris.NoteAttrData.noteAttrData, "key=? AND guid =? AND map_type=?", arrayOf(key, oldGuid, DataKind.APP_DATA.value))
                        continue
                    }
                    if (fullMap != null) {
                        contentValues.clear()
                        contentValues.put("guid", guid)
                        contentValues.put("value", fullMap[key])
                        // This update also writes the new guid, so a kept key is re-keyed right
                        // here.
                        account.syncStateProvider.update(NoteProviderUris.NoteAttrData.noteAttrData, contentValues, "guid =? AND map_type =? AND key =?", arrayOf(oldGuid, DataKind.APP_DATA.value, key))
                    }
                }
                if (guidChanged) {
                    contentValues.clear()
                    contentValues.put("guid", guid)
                    account.syncStateProvider.update(NoteProviderUris.NoteAttrData.noteAttrData, contentValues, "guid=? AND map_type=?", arrayOf(oldGuid, DataKind.APP_DATA.value))
                }
            } catch (e: SQLiteConstraintException) {
                LOG.warn("Failed to update appdata for note:" + note.getGuid() + " old keys:" + existing + " new keys: " + fullMap, e)
                throw e
            }
        }

        /**
         * Personal-note form of updateClassificationMap. Classification keys not stored are
         * inserted, missing ones deleted, and values of existing keys left as stored; rows move to
         * the new guid at the end. A failed or null read counts as no classifications, which
         * deletes every stored one.
         */
        @JvmStatic
        private fun updateNoteClassifications(account: AbstractAccount, oldGuid: String, note: Note) {
            val guid = note.getGuid()
            val contentValues = ContentValues()
            contentValues.put("guid", guid)
            var classifications: Map<String, String>? = null
            try {
                classifications = note.getAttributes().getClassifications()
            } catch (e: Exception) {
                LOG.error("updateNoteAttributesClassificationDataValues()::error" + e, e)
            }
            // Looked up under the old guid before anything is written.
            val storedClassifications = account.helperStore.getClassificationValues(oldGuid, false)
            var guidChanged = !guid.equals(oldGuid, ignoreCase = true)
            val newValues: Map<String, String> = classifications ?: HashMap()
            if (storedClassifications == null) {
                guidChanged = false
            }
            val oldValues: MutableMap<String, String> = storedClassifications ?: HashMap()
            try {
                for (key in newValues.keys) {
                    if (!oldValues.containsKey(key)) {
                        val value = newValues[key]
                        // The values keep guid from their creation, while key, value and map_type
                        // are overwritten for each insert.
                        contentValues.put("key", key)
                        contentValues.put("value", value)
                        contentValues.put("map_type", DataKind.CLASSIFICATION_DATA.value)
                        account.syncStateProvider.insert(NoteProviderUris.NoteAttrData.noteAttrData, contentValues)
                    }
                }
                val iterator = oldValues.keys.iterator()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    if (!newValues.containsKey(key)) {
                        account.noteProvider.delete(NoteProviderUris.NoteAttrData.noteAttrData, "key=? AND guid =? AND map_type=?", arrayOf(key, oldGuid, DataKind.CLASSIFICATION_DATA.value))
                    }
                }
                if (guidChanged) {
                    contentValues.clear()
                    contentValues.put("guid", guid)
                    account.syncStateProvider.update(NoteProviderUris.NoteAttrData.noteAttrData, contentValues, "guid=? AND map_type=?", arrayOf(oldGuid, DataKind.CLASSIFICATION_DATA.value))
                }
            } catch (e: SQLiteConstraintException) {
                LOG.warn("Failed to update tags for note:" + note.getGuid() + " old tags:" + oldValues + " new tags: " + newValues, e)
                throw e
            }
        }

        /**
         * Bulk-inserts business notes into the linked tables. For each note its row, attribute
         * data, classifications, tags, resources, resource app data and shared notes are collected
         * and a snippet row with thumbnail columns is built. insertBatch is called with false
         * inside the loop and once more with true after it. Active note counts are added per
         * notebook once note rows are reported inserted. Active notes are then announced to their
         * broadcaster, with permission taken from the remote notebook.
         */
        @JvmStatic
        @Throws(Exception::class)
        fun addBusinessNotes(account: AbstractAccount, collection: Collection<Note>, map: Map<String, RemoteNotebook>, linkedNotebookClient: LinkedNotebookClient?, hasSharedNotes: Boolean) {
            LOG.debug("addBusinessNotes()::" + collection.size + " notes", null as Throwable?)
            val tagValues = ArrayList<ContentValues>()
            val resourceValues = ArrayList<ContentValues>()
            val noteValues = ArrayList<ContentValues>()
            val attrDataValues = ArrayList<ContentValues>()
            val extraValues = ArrayList<ContentValues>()
            val resourceAppDataValues = ArrayList<ContentValues>()
            val snippetValues = ArrayList<ContentValues>()
            val sharedNoteValues = ArrayList<ContentValues>()
            val activeNoteCounts = HashMap<String, Int>()
            for (note in collection) {
                val remoteNotebook = map[note.getNotebookGuid()]
                val notebookGuid: String
                // No remote notebook entry: the note's own notebook guid is written as the linked
                // notebook guid.
                if (remoteNotebook == null) {
                    LOG.debug("addBusinessNotes()::no RemoteNotebook entry for " + note.getNotebookGuid() + " Inserting with pre-determined remote notebook guid.", null as Throwable?)
                    notebookGuid = note.getNotebookGuid()
                } else {
                    notebookGuid = remoteNotebook.guid!!
                }
                // The last flag reaches buildNoteValues as the address-lookup switch.
                collectNoteValues(account, note, notebookGuid, linkedNotebookClient, noteValues, attrDataValues, extraValues, tagValues, resourceValues, resourceAppDataValues, sharedNoteValues, hasSharedNotes)
                DeviceHelper.insertBatch(account, tagValues, false, NoteProviderUris.LinkedNoteTags.linkedNoteTags)
                DeviceHelper.insertBatch(account, resourceValues, false, NoteProviderUris.LinkedResources.linkedResources)
                val insertedNotes = DeviceHelper.insertBatch(account, noteValues, false, NoteProviderUris.LinkedNotes.linkedNotes)
                // Counted only for active, undeleted notes, keyed by the note's own notebook guid.
                if (note.isActive() && note.getDeleted() == 0L) {
                    val count = activeNoteCounts[note.getNotebookGuid()] ?: 0
                    activeNoteCounts[note.getNotebookGuid()] = count + 1
                }
                // Counts are applied only when the note batch call returns a positive number, then
                // cleared so none is added twice; while it returns 0 the counts wait for a later
                // call.
                if (insertedNotes > 0 && !activeNoteCounts.isEmpty()) {
                    for ((guid, count) in activeNoteCounts) {
                        account.notebookUtil.adjustNoteCount(guid, true, true, count)
                    }
                    activeNoteCounts.clear()
                }
                DeviceHelper.insertBatch(account, attrDataValues, false, NoteProviderUris.LinkedNoteAttrData.linkedNoteAttrData)
                DeviceHelper.insertBatch(account, extraValues, false, NoteProviderUris.LinkedNoteAttrData.linkedNoteAttrData)
                DeviceHelper.insertBatch(account, resourceAppDataValues, false, NoteProviderUris.LinkedResourceAppData.linkedResourceAppData)
                DeviceHelper.insertBatch(account, sharedNoteValues, false, NoteProviderUris.SharedNotes.sharedNotes)
                val resources = note.getResources()
                val resourceIterator = resources?.iterator()
                val contentClass = note.getAttributes().getContentClass()
                note.getGuid()
                val thumbnailCandidate = NoteThumbnails.selectThumbnailCandidate(contentClass, resourceIterator)
                val mimeType = thumbnailCandidate?.mimeType
                val contentValues = ContentValues()
                contentValues.put("note_guid", note.getGuid())
                // usn is the note's when no thumbnail MIME type was found, and 0 otherwise.
                contentValues.put("usn", if (TextUtils.isEmpty(mimeType)) note.getUpdateSequenceNum() else 0)
                contentValues.putNull("snippet")
                contentValues.put("res_count", if (resources == null) 0 else resources.size)
                contentValues.put("has_multiple_mime_types", NoteThumbnails.hasMixedMimeTypes(resourceIterator))
                contentValues.put("mime_type", mimeType)
                if (thumbnailCandidate != null) {
                    contentValues.put("res_guid", thumbnailCandidate.guid)
                    contentValues.put("bit_mask", thumbnailCandidate.postItFlag)
                } else {
                    contentValues.putNull("res_guid")
                    contentValues.put("bit_mask", 0)
                }
                snippetValues.add(contentValues)
                DeviceHelper.insertBatch(account, snippetValues, false, NoteProviderUris.Snippets.snippets)
            }
            DeviceHelper.insertBatch(account, tagValues, true, NoteProviderUris.LinkedNoteTags.linkedNoteTags)
            DeviceHelper.insertBatch(account, resourceValues, true, NoteProviderUris.LinkedResources.linkedResources)
            if (DeviceHelper.insertBatch(account, noteValues, true, NoteProviderUris.LinkedNotes.linkedNotes) > 0 && !activeNoteCounts.isEmpty()) {
                for ((guid, count) in activeNoteCounts) {
                    account.notebookUtil.adjustNoteCount(guid, true, true, count)
                }
                activeNoteCounts.clear()
            }
            DeviceHelper.insertBatch(account, attrDataValues, true, NoteProviderUris.LinkedNoteAttrData.linkedNoteAttrData)
            DeviceHelper.insertBatch(account, extraValues, true, NoteProviderUris.LinkedNoteAttrData.linkedNoteAttrData)
            DeviceHelper.insertBatch(account, resourceAppDataValues, true, NoteProviderUris.LinkedResourceAppData.linkedResourceAppData)
            DeviceHelper.insertBatch(account, snippetValues, true, NoteProviderUris.Snippets.snippets)
            DeviceHelper.insertBatch(account, sharedNoteValues, true, NoteProviderUris.SharedNotes.sharedNotes)
            for (note in collection) {
                val remoteNotebook = map[note.getNotebookGuid()]
                val notebookGuid: String
                val permitted: Boolean
                if (remoteNotebook == null) {
                    notebookGuid = note.getNotebookGuid()
                    permitted = false
                } else {
                    notebookGuid = remoteNotebook.guid!!
                    // Without a remote notebook entry the broadcaster is told permission is false.
                    permitted = DbSchedulers.canCreateOrUpdateNotes(DbSchedulers.toNotebookRestrictions(remoteNotebook.permissions ?: 0))
                }
                if (note.isActive()) {
                    val fromKey = NoteBroadcaster.fromKey(note.getAttributes().getContentClass())
                    if (fromKey != null) {
                        fromKey.onNoteUpdated(notebookGuid, note, permitted)
                    }
                }
            }
        }

        /**
         * Personal form of updateLinkedNoteGuidsAndUsnOnly. It sets the note row's usn and, with
         * an old guid, renames the note row, classification rows, tags, resources, shortcuts and
         * snippet. It records the mapping and removes search entries for the old guid. Finally it
         * marks the enml and meta entries dirty and broadcasts; with a null old guid only the usn
         * of the note and snippet rows change.
         */
        @JvmStatic
        fun updateNoteGuidsAndUsnOnly(account: AbstractAccount, oldGuid: String?, note: Note) {
            val newGuid = note.guid
            LOG.debug("${"updateNoteGuidsAndUsnOnly()::updating notes::"}$newGuid passed guid =$oldGuid", null)
            val noteValues = ContentValues()
            if (!TextUtils.isEmpty(oldGuid)) {
                noteValues.put("guid", newGuid)
            }
            noteValues.put("usn", Integer.valueOf(note.updateSequenceNum))
            // A null old guid finds the row by the note's own guid.
            account.syncStateProvider.update(Uri.withAppendedPath(NoteProviderUris.Notes.notes,
                    oldGuid ?: note.guid), noteValues, null as String?, null as Array<String>?)

            if (!TextUtils.isEmpty(oldGuid)) {
                noteValues.clear()
                noteValues.put("guid", newGuid)
                account.syncStateProvider.update(NoteProviderUris.NoteAttrData.noteAttrData, noteValues, "guid=? AND map_type=?",
                        arrayOf(oldGuid, DataKind.CLASSIFICATION_DATA.value))
                noteValues.clear()
                noteValues.put("guid", newGuid)
                account.syncStateProvider.update(NoteProviderUris.NoteAttrData.noteAttrData, noteValues, "guid=? AND map_type=?",
                        arrayOf(oldGuid, DataKind.CLASSIFICATION_DATA.value))
                addGuidUpdate(account, oldGuid!!, note.guid, note.updateSequenceNum)
                SearchIndex.removeNoteIndexEntries(account, oldGuid, note.guid)
                noteValues.clear()
                noteValues.put("note_guid", newGuid)
                account.syncStateProvider.update(NoteProviderUris.NoteTags.noteTags, noteValues, "note_guid=?",
                        arrayOf(oldGuid))
                // Shortcut rows pointing at the old guid are rewritten, and the UI is told when
                // any changed.
                updateShortcutsForGuid(account, oldGuid, note)
            }
            if (!TextUtils.isEmpty(oldGuid)) {
                noteValues.clear()
                noteValues.put("note_guid", note.guid)
                account.syncStateProvider.update(NoteProviderUris.Resources.resources, noteValues, "note_guid=?", arrayOf(oldGuid))
            }
            noteValues.clear()
            if (!TextUtils.isEmpty(oldGuid)) {
                noteValues.put("note_guid", note.guid)
            }
            noteValues.put("usn", Integer.valueOf(note.updateSequenceNum))
            account.syncStateProvider.update(NoteProviderUris.Snippets.snippets, noteValues, "note_guid=?",
                    arrayOf<String>(oldGuid ?: note.guid))

            SearchIndex.markDirty2(account, oldGuid ?: note.guid, "enml", null)
            SearchIndex.markDirty2(account, oldGuid ?: note.guid, "meta", null)

            val noteBroadcaster = NoteBroadcaster.fromKey(note.attributes.contentClass)
            if (noteBroadcaster != null) {
                noteBroadcaster.onLinkedNoteUpdated(oldGuid ?: note.guid, null, note,
                        if (note.isActive) 2 else 3,
                        true)
            }
        }

        /**
         * Records a guid change, with old guid, new guid and usn, in the guid updates table. When
         * the old guid is the one TagHolder holds, the holder moves to the new guid.
         */
        @JvmStatic
        fun addGuidUpdate(account: AbstractAccount, oldGuid: String, newGuid: String, usn: Int) {
            val values = ContentValues()
            values.put("old_guid", oldGuid)
            values.put("new_guid", newGuid)
            values.put("usn", Integer.valueOf(usn))
            LOG.debug("tttttttt addGuidUpdate(): " + oldGuid + " -> " + newGuid, null)
            account.syncStateProvider.insert(NoteProviderUris.GuidUpdates.guidUpdates, values)

            // Compared after the insert, so the mapping row exists before the holder changes.
            if (oldGuid == TagHolder.get()) {
                TagHolder.set(newGuid)
            }
        }

        /**
         * For a personal note that is already current by usn, updates each stored resource whose
         * body hash matches one of the note's resources. Nothing is inserted or deleted, and
         * updateResource skips rows with the same usn that are clean.
         */
        private fun updateNoteResourceRecoData(account: AbstractAccount, noteSession: BaseSession,
                                                syncConnection: SyncConnection, oldGuid: String?, note: Note) {
            LOG.debug("updateNoteResourceRecoData()", null)
            val resList = note.resources
            val resourcesByHash = getResourcesByHash(account, oldGuid, false, false)
            if (resList == null) {
                return
            }
            for (res in resList) {
                val hashKey = EvernoteStoreUtils.toHexString(res.data.bodyHash)
                if (resourcesByHash.containsKey(hashKey)) {
                    val oldResource = resourcesByHash[hashKey]
                    // The stored resource's guid is passed, so a service rename is handled inside
                    // updateResource.
                    updateResource(account, noteSession, syncConnection, oldResource!!.guid, res)
                }
            }
        }

        /**
         * Bulk-inserts notes into a linked notebook. collectNoteValues fills the lists for each
         * note, applyValues runs on them inside the loop with false and once more after it with
         * true, and active note counts are added. Snippet rows are then written with replace keyed
         * by note_guid. Active notes are announced with the notebook's create/update permission.
         */
        @JvmStatic
        @Throws(Exception::class)
        fun addLinkedNotes(account: AbstractAccount, notes: Collection<Note>?, guid: String?, noteSession: BaseSession,
                            notebook: Notebook, metadataOnly: Boolean) {
            LOG.debug("addLinkedNotes()::${notes!!.size} notes", null)
            val noteValues: ArrayList<ContentValues> = ArrayList()
            val noteTagValues: ArrayList<ContentValues> = ArrayList()
            var resourceValues: ArrayList<ContentValues> = ArrayList()
            val linkedResourceValues: ArrayList<ContentValues> = ArrayList()
            val resources: ArrayList<ContentValues> = ArrayList()
            val resourceAppDataValues: ArrayList<ContentValues> = ArrayList()
            val linkedResourceAppDataValues: ArrayList<ContentValues> = ArrayList()
            val notebookCounts = HashMap<String, Int>()
            val snippetValues = ArrayList<ContentValues>()

            for (linkNote in notes) {
                // The lists go in a different order than their names suggest: resourceValues
                // receives the note rows, noteValues the tag rows, noteTagValues the resource
                // rows, linkedResourceValues and resources the two attribute data kinds, and
                // linkedResourceAppDataValues the shared notes; each list goes to the uri for what
                // it holds.
                collectNoteValues(account, linkNote, guid, noteSession, resourceValues, linkedResourceValues, resources,
                        noteValues, noteTagValues, resourceAppDataValues, linkedResourceAppDataValues, metadataOnly)

                DeviceHelper.applyValues(account, noteValues, false, NoteProviderUris.LinkedNoteTags.linkedNoteTags)
                DeviceHelper.applyValues(account, noteTagValues, false, NoteProviderUris.LinkedResources.linkedResources)

                if (linkNote.isActive && linkNote.deleted == 0L) {
                    // Counted only when isNotebookSynced returns false for the note's notebook.
                    if (!account.notebookUtil.isNotebookSynced(linkNote.guid, linkNote.notebookGuid, true)) {
                        var noteCount = notebookCounts[linkNote.notebookGuid]
                        if (noteCount == null) {
                            noteCount = 0
                        }
                        notebookCounts[linkNote.notebookGuid] = noteCount + 1
                    }
                }

                // resourceValues holds the note rows, so its result decides whether counts are
                // applied.
                if (DeviceHelper.applyValues(account, resourceValues, false, NoteProviderUris.LinkedNotes.linkedNotes) > 0) {
                    if (!notebookCounts.isEmpty()) {
                        for (notebookGuid in notebookCounts.keys) {
                            account.notebookUtil.adjustNoteCount(notebookGuid, true, true, notebookCounts[notebookGuid]!!)
                        }
                        notebookCounts.clear()
                    }
                }
                DeviceHelper.applyValues(account, linkedResourceValues, false, NoteProviderUris.LinkedNoteAttrData.linkedNoteAttrData)
                DeviceHelper.applyValues(account, resources, false, NoteProviderUris.LinkedNoteAttrData.linkedNoteAttrData)
                DeviceHelper.applyValues(account, resourceAppDataValues, false, NoteProviderUris.LinkedResourceAppData.linkedResourceAppData)
                DeviceHelper.applyValues(account, linkedResourceAppDataValues, false, NoteProviderUris.SharedNotes.sharedNotes)

                val resourceList = linkNote.resources
                val resourceIter = resourceList?.iterator()

                val contentClass = linkNote.attributes.contentClass
                linkNote.guid
                val thumbNoteRes = NoteThumbnails.selectThumbnailCandidate(contentClass, resourceIter)
                val mimeType: String? = thumbNoteRes?.mimeType

                val contentValues = ContentValues()
                contentValues.put("note_guid", linkNote.guid)
                contentValues.put("usn", if (TextUtils.isEmpty(mimeType))
                    linkNote.updateSequenceNum
                else
                    0)
                contentValues.putNull("snippet")
                contentValues.put("res_count", if (resourceList == null) 0 else resourceList.size)
                contentValues.put("has_multiple_mime_types", NoteThumbnails.hasMixedMimeTypes(resourceIter))
                contentValues.put("mime_type", mimeType)

                if (thumbNoteRes != null) {
                    contentValues.put("res_guid", thumbNoteRes.guid)
                    contentValues.put("bit_mask", thumbNoteRes.postItFlag)
                } else {
                    contentValues.putNull("res_guid")
                    contentValues.put("bit_mask", 0)
                }
                snippetValues.add(contentValues)
            }

            DeviceHelper.applyValues(account, noteValues, true, NoteProviderUris.LinkedNoteTags.linkedNoteTags)
            DeviceHelper.applyValues(account, noteTagValues, true, NoteProviderUris.LinkedResources.linkedResources)
            if (DeviceHelper.applyValues(account, resourceValues, true, NoteProviderUris.LinkedNotes.linkedNotes) > 0) {
                if (!notebookCounts.isEmpty()) {
                    for (notebookGuid in notebookCounts.keys) {
                        account.notebookUtil.adjustNoteCount(notebookGuid, true, true, notebookCounts[notebookGuid]!!)
                    }
                    notebookCounts.clear()
                }
            }

            DeviceHelper.applyValues(account, linkedResourceValues, true, NoteProviderUris.LinkedNoteAttrData.linkedNoteAttrData)
            DeviceHelper.applyValues(account, resources, true, NoteProviderUris.LinkedNoteAttrData.linkedNoteAttrData)
            DeviceHelper.applyValues(account, resourceAppDataValues, true, NoteProviderUris.LinkedResourceAppData.linkedResourceAppData)
            DeviceHelper.applyValues(account, linkedResourceAppDataValues, true, NoteProviderUris.SharedNotes.sharedNotes)

            // Written one row at a time with replace keyed by note_guid, after all batches.
            for (v in snippetValues) {
                account.syncStateProvider.replace(v, NoteProviderUris.Snippets.snippets, "note_guid")
            }

            for (linkNote in notes) {
                if (linkNote.isActive) {
                    val noteBroadcaster = NoteBroadcaster.fromKey(linkNote.attributes.contentClass)
                    if (noteBroadcaster != null) {
                        noteBroadcaster.onNoteUpdated(guid, linkNote, DbSchedulers.canCreateOrUpdateNotes(notebook))
                    }
                }
            }
        }

        /**
         * Personal form of updateLinkedNoteResources. Resources are matched to stored rows by body
         * hash. Matched ones are updated and guid changes recorded, unmatched ones inserted with
         * their app data, and leftovers deleted with their app data and search entries when usn is
         * true or their own usn is non-zero. The snippet's thumbnail columns are then rewritten by
         * the same three cases, or inserted when the update touches no row.
         */
        private fun updateNoteResources(account: AbstractAccount, noteSession: BaseSession, syncConnection: SyncConnection,
                                        noteGuid: String?, note: Note, usn: Boolean) {
            LOG.debug("updateNoteResources()::deleteExistingRes=$usn", null)
            val noteResource = note.resources ?: ArrayList<NoteResource>()
            var resetSnippet = false
            var thumbnailDirtyFlag = false
            val mimeTypes = HashMap<String, Boolean>()

            val resourcesByHash = getResourcesByHash(account, noteGuid, false, false) as HashMap<String, Resource>
            for (noteRes in noteResource) {
                mimeTypes[noteRes.mime] = true
                val hashKey = EvernoteStoreUtils.toHexString(noteRes.data.bodyHash)
                if (resourcesByHash.containsKey(hashKey)) {
                    // The entry is removed from the map only after the guid check, so leftovers
                    // are exactly the unmatched stored resources.
                    updateResource(account, noteSession, syncConnection, resourcesByHash[hashKey]!!.guid, noteRes)
                    // if res guid changed
                    if (resourcesByHash[hashKey]!!.guid != noteRes.guid) {
                        addGuidUpdate(account, resourcesByHash[hashKey]!!.guid, noteRes.guid, noteRes.updateSequenceNum)
                        LOG.debug("updateNoteResources()::resource guidswap: ${resourcesByHash[hashKey]!!.guid} -> ${noteRes.guid}", null)
                        thumbnailDirtyFlag = true
                    }
                    resourcesByHash.remove(hashKey)
                } else {
                    val updatedRes = ArrayList<NoteResource>(1)
                    updatedRes.add(noteRes)
                    val updatedResCfv = ArrayList<ContentValues>(1)
                    val updatedResAdCfv = ArrayList<ContentValues>()
                    // For one new resource: its row and its app data rows, with values fetched
                    // when any key makes ResourceAppDataUtil.containsId true.
                    collectResourceAppData(noteSession, syncConnection, updatedRes, false, updatedResCfv, updatedResAdCfv)
                    DeviceHelper.applyValues(account, updatedResAdCfv, true, NoteProviderUris.ResourceAppData.resourceAppData)
                    DeviceHelper.applyValues(account, updatedResCfv, true, NoteProviderUris.Resources.resources)
                    resetSnippet = true
                }
            }

            // resources left in the map are no longer part of the note
            for (deletedRes in resourcesByHash.values) {
                // true deletes every leftover; false keeps leftovers with usn 0.
                if (usn || deletedRes.usn != 0) {
                    LOG.debug("updateNoteResources()::deleteExistingRes: ${deletedRes.guid}", null)
                    account.noteProvider.delete(Uri.withAppendedPath(NoteProviderUris.Resources.resources, deletedRes.guid), null, null)
                    account.noteProvider.delete(NoteProviderUris.ResourceAppData.resourceAppData, "guid=?", arrayOf(deletedRes.guid))
                    SearchIndex.deleteNoteResource(account, deletedRes.guid)

                    resetSnippet = true
                }
            }

            val thumbNoteRes = NoteThumbnails.selectThumbnailCandidate(note.attributes.contentClass, noteResource.iterator())
            val mimeType: String? = thumbNoteRes?.mimeType
            var contentValues: ContentValues?
            var noteThumbnailUsn = -1
            // Any insert or delete resets the thumbnail columns with usn 0 and deletes the stored
            // thumbnail.
            if (resetSnippet) {
                contentValues = ContentValues()
                contentValues.put("has_multiple_mime_types", mimeTypes.size > 1)
                contentValues.put("res_count", noteResource.size)
                contentValues.put("mime_type", mimeType)
                contentValues.put("usn", 0)
                contentValues.put("note_guid", note.guid)

                if (thumbNoteRes != null) {
                    contentValues.put("res_guid", thumbNoteRes.guid)
                    contentValues.put("bit_mask", thumbNoteRes.postItFlag)
                } else {
                    contentValues.putNull("res_guid")
                    contentValues.put("bit_mask", 0)
                }
                ProviderUtils.deleteThumbnail(noteGuid, false, account)
            } else {
                val usnValue = NoteThumbnails.getThumbnailUsn(account, noteGuid)

                when {
                    // For -1 a full snippet row is built with usn 0.
                    usnValue == -1 -> {
                        contentValues = ContentValues()
                        contentValues.put("usn", 0)
                        contentValues.put("has_multiple_mime_types", mimeTypes.size > 1)
                        contentValues.put("res_count", noteResource.size)
                        contentValues.put("mime_type", mimeType)
                        contentValues.put("note_guid", note.guid)

                        if (thumbNoteRes != null) {
                            contentValues.put("res_guid", thumbNoteRes.guid)
                            contentValues.put("bit_mask", thumbNoteRes.postItFlag)
                        } else {
                            contentValues.putNull("res_guid")
                            contentValues.put("bit_mask", 0)
                        }
                    }
                    // same note guid: only a changed usn needs writing
                    usnValue != 0 && noteGuid == note.guid -> {
                        // Stored 12 with note usn 15 writes 15; a stored 15 or any negative value
                        // writes nothing.
                        if (usnValue > 0 && usnValue != note.updateSequenceNum) {
                            contentValues = ContentValues()
                            contentValues.put("usn", Integer.valueOf(note.updateSequenceNum))
                        } else {
                            contentValues = null
                        }
                    }
                    else -> {
                        // usn 0 or a changed guid points the row at the new guid with the current
                        // MIME type; usn is set for no type or a video, a video's thumbnail data
                        // moves, and other thumbnails are deleted.
                        contentValues = ContentValues()
                        contentValues.put("note_guid", note.guid)
                        contentValues.put("mime_type", mimeType)
                        if (TextUtils.isEmpty(mimeType)) {
                            contentValues.put("usn", Integer.valueOf(note.updateSequenceNum))
                        } else if (mimeType!!.startsWith("video/")) {
                            contentValues.put("usn", Integer.valueOf(note.updateSequenceNum))
                            ProviderUtils.moveThumbnailData(noteGuid, note.guid, false, account)
                        } else {
                            ProviderUtils.deleteThumbnail(noteGuid, false, account)
                        }
                    }
                }

                // A resource guid change writes res_guid and bit_mask, creating the values when
                // none were planned.
                if (thumbnailDirtyFlag && thumbNoteRes != null) {
                    contentValues = contentValues ?: ContentValues()
                    contentValues.put("res_guid", thumbNoteRes.guid)
                    contentValues.put("bit_mask", thumbNoteRes.postItFlag)
                }
            }

            if (contentValues != null) {
                try {
                    // Holds the number of rows updated; a constraint failure leaves it at -1, so
                    // no insert follows.
                    noteThumbnailUsn = account.syncStateProvider.update(NoteProviderUris.Snippets.snippets, contentValues, "note_guid=?", arrayOf(noteGuid))
                } catch (e: SQLiteConstraintException) {
                    LOG.error("updateNoteResources(): Error updating the old snippet entry, likely that the new entry is already in the database", e)
                }

                // An insert happens only when the update matched no row.
                if (noteThumbnailUsn == 0) {
                    account.syncStateProvider.insert(NoteProviderUris.Snippets.snippets, contentValues)
                }
            }
        }

        /**
         * Single-note form of addNotes, passing true for its final flag.
         */
        @JvmStatic
        @Throws(Exception::class)
        fun addNote(account: AbstractAccount, note: Note, session: EvernoteSession, connection: SyncConnection) {
            LOG.debug("${"addNote()::"}${note.guid}", null)
            val notes = ArrayList<Note>(1)
            notes.add(note)
            // The note goes through the batch path, so it gets counts, sizes, snippet and
            // broadcast like any added note.
            addNotes(account, notes, session, connection, true)
        }

        /**
         * Updates the tag rows of a note: adds rows for its new tags, removes the rows of tags
         * it no longer has and moves the rows to the note's new guid if the guid changed.
         *
         * @param account  An account object.
         * @param guid     The guid under which the note's tags are stored locally.
         * @param note     The note with its current list of tags.
         * @return whether any tag row was added or removed.
         */
        private fun updateNoteTags(account: AbstractAccount, guid: String, note: Note): Boolean {
            val noteGuid = note.guid
            val contentValues = ContentValues()
            contentValues.put("note_guid", noteGuid)

            val note2Tags: List<String> = note.tagGuids ?: emptyList()
            var existingTags: List<String>? = account.helperStore.getTagGuids(guid, false)
            var hasTagUpdate = false
            // True when the stored and new guids differ, ignoring case, and stored rows exist; it
            // moves the tag rows at the end.
            var brandNewNote = !noteGuid.equals(guid, ignoreCase = true)
            var preserveTags = false

            if (existingTags == null) {
                existingTags = emptyList()
                brandNewNote = false
            }

            var tagNames: Map<String, String>? = null

            try {
                for (tagGuid in note2Tags) {
                    // insert new rows
                    if (!existingTags.contains(tagGuid)) {
                        contentValues.put("tag_guid", tagGuid)
                        account.syncStateProvider.insert(NoteProviderUris.NoteTags.noteTags, contentValues)
                        hasTagUpdate = true
                    }
                }

                for (tagGuid in existingTags) {
                    // delete removed tags
                    if (!note2Tags.contains(tagGuid)) {
                        // A tag with no name is unlinked directly.
                        if (account.tagUtil.getTagName(tagGuid, false) == null) {
                            account.noteProvider.delete(NoteProviderUris.NoteTags.noteTags, "tag_guid=? AND note_guid =?",
                                    arrayOf(tagGuid, guid))
                        } else {
                            if (tagNames == null) {
                                // Built once, mapping lower-case names of the new tags to their
                                // guids.
                                tagNames = getTagNamesByGuid(account, note2Tags)
                            }
                            // toLowerCase uses the default locale, as the map keys do.
                            if (tagNames!!.size > 0 && tagNames!!.containsKey(account.tagUtil
                                    .getTagName(tagGuid, false).toLowerCase())) {
                                // one of the note's tags has the same name: drop the old tag
                                account.noteProvider.delete(NoteProviderUris.NoteTags.noteTags, "tag_guid=? AND note_guid =?",
                                        arrayOf(tagGuid, guid))
                                account.tagUtil.removeUnusedTag(tagGuid)
                                continue
                            }

                            // keep the old tag and mark the note dirty
                            if (!SyncService.hasPendingLocalTag(account, tagGuid, null)) {
                                LOG.debug("preserving old tag guid =$tagGuid", null)
                                preserveTags = true
                            }
                        }
                        // Every removed tag counts as a change, even one whose row is kept.
                        hasTagUpdate = true
                    }
                }

                if (brandNewNote) {
                    contentValues.clear()
                    contentValues.put("note_guid", noteGuid)
                    account.syncStateProvider.update(NoteProviderUris.NoteTags.noteTags, contentValues, "note_guid=?", arrayOf(guid))
                }
                // Runs after the rows moved, so the dirty flag lands on the row under the new
                // guid.
                if (preserveTags) {
                    contentValues.clear()
                    contentValues.put("dirty", Integer.valueOf(1))
                    account.syncStateProvider.update(NoteProviderUris.Notes.notes, contentValues, "guid=?", arrayOf(noteGuid))
                }
            } catch (e: SQLiteConstraintException) {
                LOG.warn("Failed to update tags for note:${note.guid} old tags:$existingTags new tags: $note2Tags", e)
                throw e
            }

            return hasTagUpdate
        }

        /**
         * Exposed to Java as a static field; holds the same three columns as ADDRESS_FIELDS.
         */
        @JvmField
        val LOCATION_COLUMNS = arrayOf("city", "state", "country")

        /**
         * Bulk-inserts new personal notes. For each note its row with total size, app data,
         * classifications, tags, resources with their app data and shared notes are collected and
         * passed to bulkInsert with false. The note's count is adjusted and its snippet upserted.
         * After the loop bulkInsert runs again with true, notebook sizes grow by the summed note
         * sizes, and active notes are announced.
         */
        @JvmStatic
        @Throws(Exception::class)
        fun addNotes(account: AbstractAccount, notes: Collection<Note>, session: BaseSession,
                      syncConnection: SyncConnection, isBusiness: Boolean) {
            LOG.info("addNotes()::bulk inserting notes::${notes.size}", null)
            val appDataValues = arrayListOf<ContentValues>()
            val tagValues = arrayListOf<ContentValues>()
            val sizeDeltas = arrayListOf<ContentValues>()
            val attrs = arrayListOf<ContentValues>()
            val searchValues = arrayListOf<ContentValues>()
            val classificationValues = arrayListOf<ContentValues>()
            val sharedNoteValues = arrayListOf<ContentValues>()
            val sizeDeltaMap = HashMap<String, Long>()
            for (note in notes) {
                val result = arrayListOf<ContentValues>()
                // isBusiness becomes the address-lookup switch; cached is false.
                val values = buildNoteValues(account, note, false, isBusiness)
                val noteLength: Long = putTotalSize(note, values)
                values.put("size_delta", 0)
                values.put("dirty", false)
                sizeDeltas.add(values)
                val attributes = note.attributes
                // A pending reminder with a time sets the timed flag, one without a time sets the
                // other flag, and done reminders set neither.
                if (attributes.isSetReminderOrder && attributes.isSetReminderTime && !attributes.isSetReminderDoneTime) {
                    SyncService.setTimedRemindersChanged(true)
                } else if (attributes.isSetReminderOrder && !attributes.isSetReminderDoneTime) {
                    SyncService.setRemindersChanged(true)
                }
                val appData = try {
                    note.attributes.applicationData?.takeIf { it.isSetFullMap }
                } catch (ex: Exception) {
                    LOG.error("getNoteAppDataValues()::error" + ex, ex)
                    null
                }
                if (appData != null) {
                    val fullMap = appData.fullMap
                    // Empty maps add no rows.
                    if (fullMap.size != 0) {
                        for ((key, value) in fullMap) {
                            val map = ContentValues(4)
                            map.put("guid", note.guid)
                            map.put("key", key)
                            map.put("value", value)
                            map.put("map_type", DataKind.APP_DATA.value)
                            appDataValues.add(map)
                        }
                    }
                }
                val classifications = try {
                    note.attributes.classifications?.takeIf { it.size != 0 }
                } catch (ex: Exception) {
                    LOG.error("getNoteAppDataValues()::error" + ex, ex)
                    null
                }
                if (classifications != null) {
                    for (key in classifications.keys) {
                        val value = classifications[key]
                        val map = ContentValues()
                        map.put("guid", note.guid)
                        map.put("key", key)
                        map.put("value", value)
                        map.put("map_type", DataKind.CLASSIFICATION_DATA.value)
                        classificationValues.add(map)
                    }
                }
                val tagGuids = note.tagGuids
                if (tagGuids != null && tagGuids.size != 0) {
                    val it = tagGuids.iterator()
                    while (it.hasNext()) {
                        val tagRow = ContentValues(2)
                        tagRow.put("note_guid", note.guid)
                        tagRow.put("tag_guid", it.next())
                        tagValues.add(tagRow)
                    }
                }
                collectResourceAppData(session, syncConnection, note.resources, false, attrs, searchValues)
                collectSharedNoteValues(note, sharedNoteValues)
                // Notes of 100 and 250 bytes in notebook A give A a delta of 350, added once after
                // the loop.
                val totalDelta = sizeDeltaMap[note.notebookGuid]
                if (totalDelta == null) {
                    sizeDeltaMap[note.notebookGuid] = noteLength
                } else {
                    sizeDeltaMap[note.notebookGuid] = totalDelta + noteLength
                }
                DeviceHelper.bulkInsert(account, appDataValues, false, NoteProviderUris.NoteAttrData.noteAttrData)
                DeviceHelper.bulkInsert(account, classificationValues, false, NoteProviderUris.NoteAttrData.noteAttrData)
                DeviceHelper.bulkInsert(account, tagValues, false, NoteProviderUris.NoteTags.noteTags)
                DeviceHelper.bulkInsert(account, attrs, false, NoteProviderUris.Resources.resources)
                DeviceHelper.bulkInsert(account, searchValues, false, NoteProviderUris.ResourceAppData.resourceAppData)
                DeviceHelper.bulkInsert(account, sizeDeltas, false, NoteProviderUris.Notes.notes)
                DeviceHelper.bulkInsert(account, sharedNoteValues, false, NoteProviderUris.SharedNotes.sharedNotes)
                if (note.isActive && note.deleted == 0L) {
                    // Counted one note at a time right after its batch call, rather than gathered
                    // per notebook.
                    account.notebookUtil.adjustNoteCount(note.notebookGuid, false, true, 1)
                }
                val resources = note.resources
                val iterator = resources?.iterator()
                val mime = note.attributes.contentClass
                val mainResource = NoteThumbnails.selectThumbnailCandidate(mime, iterator)
                val mimeType = mainResource?.mimeType
                val snippetRow = ContentValues()
                snippetRow.put("note_guid", note.guid)
                // usn is the note's when no thumbnail MIME type was found, and 0 otherwise.
                snippetRow.put("usn", if (TextUtils.isEmpty(mimeType)) note.updateSequenceNum else 0)
                snippetRow.putNull("snippet")
                snippetRow.put("res_count", resources?.size ?: 0)
                snippetRow.put("has_multiple_mime_types", NoteThumbnails.hasMixedMimeTypes(iterator))
                snippetRow.put("mime_type", mimeType)
                if (mainResource != null) {
                    snippetRow.put("res_guid", mainResource.guid)
                    snippetRow.put("bit_mask", mainResource.postItFlag)
                } else {
                    snippetRow.putNull("res_guid")
                    snippetRow.put("bit_mask", 0)
                }
                result.add(snippetRow)
                // Holds only this note's snippet row.
                for (values in result) {
                    account.syncStateProvider.upsert(values, NoteProviderUris.Snippets.snippets, "note_guid")
                }
            }
            DeviceHelper.bulkInsert(account, appDataValues, true, NoteProviderUris.NoteAttrData.noteAttrData)
            DeviceHelper.bulkInsert(account, classificationValues, true, NoteProviderUris.NoteAttrData.noteAttrData)
            DeviceHelper.bulkInsert(account, tagValues, true, NoteProviderUris.NoteTags.noteTags)
            DeviceHelper.bulkInsert(account, attrs, true, NoteProviderUris.Resources.resources)
            DeviceHelper.bulkInsert(account, searchValues, true, NoteProviderUris.ResourceAppData.resourceAppData)
            DeviceHelper.bulkInsert(account, sizeDeltas, true, NoteProviderUris.Notes.notes)
            DeviceHelper.bulkInsert(account, sharedNoteValues, true, NoteProviderUris.SharedNotes.sharedNotes)
            val deltaIterator = sizeDeltaMap.entries.iterator()
            while (deltaIterator.hasNext()) {
                val entry = deltaIterator.next()
                account.notebookUtil.addNotebookSize(entry.key, entry.value)
            }
            for (note in notes) if (note.isActive) {
                val broadcastReceiver = NoteBroadcaster.fromKey(note.attributes.contentClass)
                broadcastReceiver?.onNoteUpdated(null, note, true)
            }
        }

        /**
         * Personal form of updateLinkedNotes, reading the allnotes view with NOTE_COLUMNS. A note
         * that is not found is renamed from a sync-error match or collected for addNotes. A found
         * note with a usn-0 entry for its own guid only takes the service usn, and a same-usn note
         * refreshes matched resources. The rest are merged under a lock, with reminder flags, a
         * reminder-updated broadcast and notification changes.
         */
        @JvmStatic
        @Synchronized
        @Throws(Exception::class)
        fun updateNotes(account: AbstractAccount, notes: Collection<Note>?, session: BaseSession,
                         syncConnection: SyncConnection) {
            // A null collection returns without doing anything.
            if (notes == null) {
                return
            }
            LOG.info("updateNotes()::updating notes::" + notes.size, null)
            val addToBulkAdd = ArrayList<Note>()
            val context = Evernote.getAppContext()
            val query = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "allnotes")
                    .buildUpon().appendQueryParameter("limit", "1").build()
            var cursor: Cursor? = null
            for (loopNote in notes) {
                // once locked is set, the draft lock on lockedGuid is released when this note is done
                var locked = false
                var lockedGuid: String? = null
                try {
                    cursor = account.notebookProvider.query(query, NOTE_COLUMNS, "guid=?", arrayOf(loopNote.guid), null)
                    val hasDbNote = cursor != null && cursor.moveToFirst()
                    if (!hasDbNote) {
                        // matchLinkedNotebook is false, so linked_notebook_guid is left out of the
                        // selection.
                        val dbNote = findNoteGuid(account, loopNote, true, 0, false, null, false, null)
                        if (!TextUtils.isEmpty(dbNote)) {
                            //[case 1,2]matching note found in sync error table
                            val newGuid = loopNote.guid
                            LOG.info("[case 1,2]matching note found in sync error table oldGuid = $dbNote new guid = $newGuid", null)
                            EditingSessionManager.getInstance().lockEditing(dbNote)
                            locked = true
                            lockedGuid = dbNote
                            LOG.info("[case 1,2]uploadNote::got lock", null)
                            // Renames the note row and its dependent rows to the service guid.
                            updateNoteGuidsAndUsnOnly(account, dbNote, loopNote)
                            // When no draft was renamed, the ENML file is copied from the old
                            // guid's path to the new one.
                            if (!EditingSessionManager.getInstance().applyChange(loopNote.updateSequenceNum, dbNote, newGuid)) {
                                val newPath = account.linkedNoteProvider.getEnmlPath(newGuid, false, true, false)
                                val oldPath = account.linkedNoteProvider.getEnmlPath(dbNote, false, false, false)
                                if (File(oldPath).exists()) FileUtils2.copyFile(File(oldPath), File(newPath))
                            }
                            LOG.info("[case 1,2]clearing the error table", null)
                            SyncService.clearSyncError(account, dbNote, null)
                            continue
                        }
                        addToBulkAdd.add(loopNote)
                        continue
                    }
                    val clientGuid = loopNote.guid
                    if (!TextUtils.isEmpty(findNoteGuid(account, loopNote, false, 0, true, clientGuid, false, null))) {
                        //[case 3,4]matching note found in sync error table
                        LOG.info("[case 3,4]matching note found in sync error table guid = $clientGuid", null)
                        EditingSessionManager.getInstance().lockEditing(clientGuid)
                        locked = true
                        lockedGuid = clientGuid
                        LOG.info("case 3,4]uploadNote::got lock", null)
                        updateNoteGuidsAndUsnOnly(account, null, loopNote)
                        EditingSessionManager.getInstance().applyChange(loopNote.updateSequenceNum, clientGuid, clientGuid)
                        LOG.info("case 3,4]clearing the error table", null)
                        SyncService.clearSyncError(account, clientGuid, null)
                        continue
                    }
                    // Position 7 of NOTE_COLUMNS is usn.
                    val updateSeq = cursor!!.getInt(7)
                    if (updateSeq == loopNote.updateSequenceNum) {
                        //this note is up to date.
                        LOG.info("we already have the latest copy of this note:" + loopNote.guid + "++++++++++++++++++", null)
                        // Same usn: only resources matched by hash are refreshed.
                        updateNoteResourceRecoData(account, session, syncConnection, loopNote.guid, loopNote)
                        continue
                    }
                    val noteGuid = loopNote.guid
                    // task_date, task_due_date and task_complete_date come from positions 10, 9
                    // and 11.
                    val currentReminder = Reminder(cursor.getLong(10),
                            cursor.getLong(9),
                            cursor.getLong(11))
                    val newReminder = Reminder(loopNote.attributes)
                    val remoteWasDeleted = !currentReminder.matchesTime(newReminder)
                    val reminderTimeCompleted = !currentReminder.matchesOrderAndDoneTime(newReminder)
                    if (remoteWasDeleted) SyncService.setTimedRemindersChanged(true) else if (reminderTimeCompleted) SyncService.setRemindersChanged(true)
                    LOG.info("... updating note (${loopNote.guid})", null)
                    // Set before lockEditing is called, so the finally block also calls
                    // unlockEditing when locking throws, with lockedGuid still null.
                    locked = true
                    try {
                        EditingSessionManager.getInstance().lockEditing(noteGuid)
                        lockedGuid = noteGuid
                        LOG.info("uploadNote::got lock", null)
                        NoteConflictMerger.performMerge(account, noteGuid, false, loopNote, session, syncConnection, null, null, null, null)
                    } finally {
                        // The reminder broadcast goes out whether or not the merge succeeded.
                        if (remoteWasDeleted || reminderTimeCompleted) ReminderUtil.sendReminderUpdatedBroadcast(context, noteGuid)
                        LOG.info("SyncService::released lock", null)
                    }
                    // Uses isPending, where the linked paths use isPendingWithTime, and cancels
                    // through cancelReminder.
                    if (currentReminder.isPending()) {
                        if (remoteWasDeleted && (newReminder.doneTime != null || newReminder.time == null)) {
                            NotificationHelper.cancelReminder(account, noteGuid, null, null)
                        } else {
                            NotificationHelper.updateReminderNotification(account, noteGuid, null, currentReminder.time)
                        }
                    }
                } finally {
                    if (locked) {
                        try {
                            EditingSessionManager.getInstance().unlockEditing(lockedGuid)
                        } catch (e: Exception) {
                            LOG.error("Couldn't release draft lock", e)
                        }
                    }
                    cursor?.close()
                }
            }
            if (addToBulkAdd.size > 0) {
                addNotes(account, addToBulkAdd, session, syncConnection, true)
            }
        }

        /**
         * Updates the stored resource with the given resource and marks it as not being dirty.
         *
         * @param account the account to which the resource belongs
         * @param oldGuid the guid under which the resource is stored
         * @param resource the resource to store
         */
        @JvmStatic
        fun updateResource(account: AbstractAccount, session: BaseSession, connection: SyncConnection, oldGuid: String, resource: NoteResource) {
            var resVersionCursor: Cursor? = null
            try {
                // The write is skipped when the stored usn equals the service usn and the row is
                // clean; any read failure also returns without writing.
                resVersionCursor = account.notebookProvider.query(Uri.withAppendedPath(NoteProviderUris.Resources.resources, oldGuid), arrayOf("usn", "dirty"), null, null, null)
                if (resVersionCursor?.moveToFirst() == true && resource.updateSequenceNum == resVersionCursor!!.getInt(0) && resVersionCursor.getInt(1) == 0) {
                    LOG.debug("updateResource()::we already have the latest usn & non dirty entry for this res", null)
                    return
                }
            } catch (e: Exception) {
                return
            } finally {
                resVersionCursor?.close()
            }

            val cv = buildResourceContentValues(resource)
            cv.put("dirty", false)
            try {
                account.syncStateProvider.update(Uri.withAppendedPath(NoteProviderUris.Resources.resources, oldGuid), cv, null, null)
                // Reconciles app data for this resource, then announces the change.
                updateNoteAppData(account, session, connection, oldGuid, resource)
                broadcastResourceUpdated(account, resource)
            } catch (e: SQLException) {
                // If updating the guid failed, check if the resource already exists
                // and update the existing resource instead.
                val resourceGuid = resource.guid
                LOG.error("Unable to update resource ($oldGuid) with new guid (" + resourceGuid + ")", e)

                var resourcesGuid: Cursor? = null
                try {
                    resourcesGuid = account.notebookProvider.query(
                        NoteProviderUris.Resources.resources,
                        arrayOf("guid"),
                        "guid=?",
                        arrayOf(resourceGuid),
                        null
                    )
                    if (resourcesGuid == null || resourcesGuid!!.getCount() <= 0) {
                        // otherwise rethrow
                        throw e
                    } else {
                        LOG.error("Resource with guid ($resourceGuid) already exists, update it instead", null)
                        // App data is not reconciled on this fallback path.
                        account.syncStateProvider.update(Uri.withAppendedPath(NoteProviderUris.Resources.resources, resourceGuid), cv, null, null)
                        broadcastResourceUpdated(account, resource)
                    }

                } finally {
                    resourcesGuid?.close()
                }
            }

        }

        /**
         * Puts the content length plus the summed data sizes of the resources into the size column
         * and returns that sum. Null resources or data are skipped. Example: content 2000 and
         * resources of 500 and 1500 give 4000.
         */
        protected fun putTotalSize(note: Note, value: ContentValues): Long {
            var totalResourceSize = 0L
            if (note.isSetResources && note.resources != null) {
                for (resource in note.resources) {
                    if (resource != null && resource.data != null) {
                        totalResourceSize += resource.data.size.toLong()
                    }
                }
            }
            val totalSize = totalResourceSize + note.contentLength
            value.put("size", totalSize)
            return totalSize
        }

        /**
         * Replaces the note's shared_notes rows: all rows for the note guid are deleted, then one
         * row per shared note is inserted. When the field is not set nothing changes.
         */
        @JvmStatic
        fun updateSharedNotes(account: AbstractAccount, note: Note) {
            if (!note.isSetSharedNotes) {
                return
            }
            val list = ArrayList<ContentValues>()
            collectSharedNoteValues(note, list)
            val writer = ContentWriter.forAccount(account)
            writer.table("shared_notes")
            writer.where("note_guid=?", note.guid)
            // The delete runs before the inserts, so a list that adds no rows leaves the note with
            // none.
            writer.delete()
            for (values in list) {
                account.syncStateProvider.insert(NoteProviderUris.SharedNotes.sharedNotes, values)
            }
        }

        /**
         * Builds the linked-note row from the service note: identity, timestamps, restrictions,
         * author and editor, and location, with 0,0 treated as none. It then adds an optional
         * address from nearby notes, sources, content class, reminder columns and share date.
         * Unset optional attributes are written as null, except altitude and title quality, which
         * are left out.
         */
        protected fun buildLinkedNoteValues(account: AbstractAccount, oNote: Note, cached: Boolean, lookupAddress: Boolean): ContentValues {
            val value = ContentValues()

            value.put("guid", oNote.guid)

            value.put("usn", oNote.updateSequenceNum)

            value.put("title", oNote.title)

            value.put("notebook_guid", oNote.notebookGuid)

            value.put("content_length", oNote.contentLength)

            value.put("content_hash", oNote.contentHash)

            value.put("created", oNote.created)

            value.put("deleted", oNote.deleted)

            value.put("updated", oNote.updated)

            value.put("is_active", oNote.isActive)

            value.put("cached", cached)

            // populate the restrictions
            value.put("note_restrictions", (oNote.restrictions?.let { DbSchedulers.fromNoteRestrictions(it) } ?: 0))

            // important user based data (attributes)
            val attributes = oNote.attributes

            value.put("author", attributes.author)
            value.put("creator_id", attributes.creatorId)
            value.put("last_editor_id", attributes.lastEditorId)

            var lat = if (attributes.isSetLatitude) attributes.latitude else null
            var lon = if (attributes.isSetLongitude) attributes.longitude else null

            // A position of exactly 0,0 is stored as no position: both columns are null and no
            // address is looked up.
            if (lat != null && lon != null && lat == 0.0 && lon == 0.0) {
                lat = null
                lon = null
            }

            if (attributes.isSetAltitude) {
                value.put("altitude", attributes.altitude)
            }
            value.put("latitude", lat)
            value.put("longitude", lon)

            if (attributes.isSetNoteTitleQuality) {
                value.put("titleQuality", attributes.getNoteTitleQuality())
            }

            // The address columns are cleared first, so a failed lookup leaves them null rather
            // than stale.
            if (lookupAddress) {
                //clear existing values
                value.putNull("city")
                value.putNull("state")
                value.putNull("country")
            }
            if (lookupAddress && lat != null && lon != null) {
                val address = NoteSyncWriter.lookupAddress(account, lat, lon)

                if (address != null) {
                    address.writeToValues(value, true)
                }
            }

            value.put("source", attributes.source)
            value.put("source_app", attributes.sourceApplication)
            value.put("source_url", attributes.sourceURL)
            value.put("subject_date", attributes.subjectDate)
            value.put("conflict_guid", attributes.conflictSourceNoteGuid)

            if (attributes.isSetContentClass) {
                value.put("content_class", attributes.getContentClass())
            } else {
                value.put("content_class", null as String?)
            }

            if (attributes.isSetPlaceName) {
                value.put("place_name", attributes.getPlaceName())
            } else {
                value.put("place_name", null as String?)
            }
            // The reminder time is cut to the minute: 10:15:42.500 is stored as 10:15:00.000.
            if (attributes.isSetReminderTime) {
                val cal = Calendar.getInstance()
                cal.setTimeInMillis(attributes.getReminderTime())
                cal.set(Calendar.SECOND, 0)
                cal.set(Calendar.MILLISECOND, 0)
                value.put("task_due_date", cal.getTimeInMillis())
            } else {
                value.put("task_due_date", null as String?)
            }

            if (attributes.isSetReminderDoneTime) {
                value.put("task_complete_date", attributes.getReminderDoneTime())
            } else {
                value.put("task_complete_date", null as String?)
            }

            if (attributes.isSetReminderOrder) {
                value.put("task_date", attributes.getReminderOrder())
            } else {
                value.put("task_date", null as String?)
            }

            if (attributes.isSetSubjectDate) {
                value.put("subject_date", attributes.subjectDate)
            } else {
                value.put("subject_date", null as String?)
            }

            if (attributes.isSetFormerServiceLevel) {
                value.put("highest_service_level", attributes.getFormerServiceLevel())
            } else {
                value.put("highest_service_level", null as String?)
            }

            // should share_date be in note, or in business note?
            try {
                // The share date is kept only for active notes; the finally block nulls it
                // otherwise.
                if (attributes.isSetShareDate && oNote.isActive) {
                    value.put("note_share_date", attributes.shareDate)
                }
            } catch (e: Exception) {
                LOG.error("buildLinkedNoteValues()::error consumed", e)
            } finally {
                // note_share_date is nulled only when no share date was put above;
                // note_share_key is always nulled.
                if (!value.containsKey("note_share_date")) {
                    value.put("note_share_date", null as String?)
                }
                value.put("note_share_key", null as String?)
            }

            return value
        }

        /**
         * Delegates only when the position is set, and returns null otherwise.
         */
        @JvmStatic
        fun lookupAddressForPosition(account: AbstractAccount, position: Position): Address? {
            if (position.isSet) {
                return lookupAddress(account, position.latitude, position.longitude)
            }
            return null
        }

        /**
         * Finds an address close to the given latitude and longitude. This first looks at the
         * [NoteProviderUris.Notes.notes] uri to find a valid address and if none is found, it looks
         * at the linked notes.
         *
         *
         * Note: the returned address may not be exactly right. We get the address from other
         * notes that were sync'd earlier and these notes could be from a different notebook than
         * the one you're working on at the moment.
         *
         * @param account The account to find the location in
         * @param lat  latitude of interest
         * @param lng  longitude of interest
         * @return an Address that covers the location of interest, if any.
         */
        @JvmStatic
        fun lookupAddress(account: AbstractAccount, lat: Double, lng: Double): Address? {
            val la = lat.toString()
            val ln = lng.toString()
            // Tolerance on rounded coordinates: for latitude 40.71284 a row's ROUND(latitude,3)
            // must lie between 40.71174 and 40.71394.
            val range = "0.0011"
            // Arguments follow the selection: latitude, range, latitude, range, longitude, range,
            // longitude, range.
            val args = arrayOf(la, range, la, range, ln, range, ln, range)
            var query = NoteQueries.forUri(NoteProviderUris.Notes.notes).projection(*ADDRESS_FIELDS)
                    .selection("(city IS NOT NULL OR state IS NOT NULL OR country IS NOT NULL) AND ROUND(latitude,3) between (? - ?) and (? + ?) AND ROUND(longitude,3) between (? - ?) and (? + ?)")
                    .selectionArgs(*args).query(account)
                    .convert(Address.CURSOR_CONVERTER)

            // Personal notes are searched first; linked notes only when none matched.
            if (!query.isPresent()) {
                query = NoteQueries.forUri(NoteProviderUris.LinkedNotes.linkedNotes).projection(*ADDRESS_FIELDS)
                        .selection("(city IS NOT NULL OR state IS NOT NULL OR country IS NOT NULL) AND ROUND(latitude,3) between (? - ?) and (? + ?) AND ROUND(longitude,3) between (? - ?) and (? + ?)")
                        .selectionArgs(*args).query(account)
                        .convert(Address.CURSOR_CONVERTER)
            }

            if (query.isPresent() && Evernote.isCustomBuild()) {
            }

            // The first matching row converted, or null.
            return query.orNull()
        }

        /**
         * Rewrites note shortcuts from the old guid to the new. When at least one row changed, the
         * local shortcuts update time is set, the connection info flag is raised and a broadcast
         * is sent.
         */
        private fun updateShortcutsForGuid(account: AbstractAccount, oldGuid: String, oNote: Note) {
            // update new guid in shortcuts
            val values = ContentValues()
            values.put("identifier", oNote.guid)
            val rowUpdated = account.syncStateProvider.update(
                NoteProviderUris.Shortcuts.shortcuts,
                values,
                "shortcut_type = ? AND identifier = ?",
                arrayOf(NoteType.NOTE.value, oldGuid)
            )
            // Without a changed row no time is set and no broadcast is sent.
            if (rowUpdated > 0) {
                account.sessionInfo.setShortcutsLocalUpdateTimeValue(System.currentTimeMillis())
                LOG.debug("shortcuts modified due to note guid changed, notifying ui...", null)
                account.connectionInfo.setShortcutsChanged(true)
                // notify that the shortcuts changed
                val shortcutsIntent = Intent("com.obnevio.voicenote.action.SHORTCUTS_UPDATED")
                Evernote.getAppContext().sendEvernoteBroadcast(shortcutsIntent)
            }
        }

        /**
         * Personal resource row with the same columns as buildResourceContentValues; altitude,
         * latitude, longitude and timestamp are only put when set.
         */
        private fun buildResourceValues(resource: NoteResource): ContentValues {
            val cv = ContentValues()
            cv.put("guid", resource.guid)
            cv.put("note_guid", resource.noteGuid)
            cv.put("mime", resource.mime)
            cv.put("width", resource.width)
            cv.put("height", resource.height)
            cv.put("usn", resource.updateSequenceNum)
            cv.put("length", resource.data.size)
            // has_recognition holds the ResourceDataType value from getResourceType.
            cv.put("has_recognition", getResourceType(resource).value)
            cv.put("hash", resource.data.bodyHash)

            val attributes = resource.attributes

            if (attributes.isSetAltitude) {
                cv.put("altitude", attributes.altitude)
            }
            cv.put("camera_make", attributes.cameraMake)
            cv.put("camera_model", attributes.cameraModel)
            cv.put("filename", attributes.fileName)

            if (attributes.isSetLatitude) {
                cv.put("latitude", attributes.latitude)
            }
            if (attributes.isSetLongitude) {
                cv.put("longitude", attributes.longitude)
            }
            cv.put("source_url", attributes.sourceURL)
            if (attributes.isSetTimestamp) {
                cv.put("timestamp", attributes.timestamp)
            }
            cv.put("attachment", attributes.isAttachment)

            return cv
        }

        /**
         * Builds content values from a note resource.
         *
         * @param resource the resource to convert into content values
         * @return content values indicating the given resource
         */
        private fun buildResourceContentValues(resource: NoteResource): ContentValues {
            val cv = ContentValues(25)
            cv.put("guid", resource.guid)
            cv.put("note_guid", resource.noteGuid)
            cv.put("mime", resource.mime)
            cv.put("width", resource.width)
            cv.put("height", resource.height)
            cv.put("usn", resource.updateSequenceNum)
            cv.put("length", resource.data.size)
            cv.put("has_recognition", getResourceType(resource).value)
            cv.put("hash", resource.data.bodyHash)

            val attributes = resource.attributes

            // Unset optional attributes are left out rather than nulled, so an update keeps the
            // stored values.
            if (attributes.isSetAltitude) {
                cv.put("altitude", attributes.altitude)
            }
            cv.put("camera_make", attributes.cameraMake)
            cv.put("camera_model", attributes.cameraModel)
            cv.put("filename", attributes.fileName)

            if (attributes.isSetLatitude) {
                cv.put("latitude", attributes.latitude)
            }
            if (attributes.isSetLongitude) {
                cv.put("longitude", attributes.longitude)
            }
            cv.put("source_url", attributes.sourceURL)
            if (attributes.isSetTimestamp) {
                cv.put("timestamp", attributes.timestamp)
            }
            cv.put("attachment", attributes.isAttachment)

            return cv
        }

        /**
         * Reconciles a personal resource's app data rows stored under oldGuid. New keys are
         * inserted and missing ones deleted, and kept ones get a fresh value, all under oldGuid;
         * at the end the rows move to the resource's guid when it differs. Values are fetched
         * through the connection's note store only when an old or new key makes
         * ResourceAppDataUtil.requiresValue true.
         */
        private fun updateNoteAppData(
            account: AbstractAccount,
            session: BaseSession,
            connection: SyncConnection,
            oldGuid: String,
            resource: NoteResource
        ) {
            val guid = resource.guid
            val lastGuid = oldGuid
            var newKeys: Set<String>?
            val cv = ContentValues()
            try {
                val applicationData = resource.attributes.applicationData
                newKeys = applicationData?.keysOnly ?: null
            } catch (e: Exception) {
                LOG.error("updateNoteAppDataValues()::error" + e.message, e)
                newKeys = null
            }

            var guidChanged = !guid.equals(lastGuid, ignoreCase = true)
            // No stored keys means nothing to move, so guidChanged is cleared.
            val lastKeys = getAppDataKeys(account, oldGuid, false) ?: run {
                guidChanged = false
                Collections.emptyList()
            }

            val newAppDataKeys = newKeys ?: Collections.emptySet()
            var isProctedData = false
            // Old keys {x} and new keys {x, y}, with y needing a value: y is inserted with its
            // value and x is refetched.
            for (key in lastKeys!!) {
                isProctedData = isProctedData or ResourceAppDataUtil.requiresValue(key)
            }
            for (key in newAppDataKeys) {
                isProctedData = isProctedData or ResourceAppDataUtil.requiresValue(key)
            }
            try {
                //add non existent keys

                for (key in newAppDataKeys) {
                    if (!lastKeys!!.contains(key)) {
                        cv.clear()
                        cv.put("guid", oldGuid)
                        cv.put("key", key)
                        // fetch the value when any key holds protected data
                        if (isProctedData) {
                            // Fetched with the new guid while the row is still stored under
                            // oldGuid until the rename at the end.
                            val value =
                                connection.getNoteStore().getResourceApplicationDataEntry(session.authenticationToken, guid, key)
                            cv.put("value", value)
                        }
                        account.syncStateProvider.insert(NoteProviderUris.ResourceAppData.resourceAppData, cv)
                    }
                }
                //remove or update non existent keys

                for (key in lastKeys!!) {
                    if (!newAppDataKeys.contains(key)) {
                        account.noteProvider.delete(
                            NoteProviderUris.ResourceAppData.resourceAppData,
                            "key=? AND guid =?",
                            arrayOf(key, oldGuid)
                        )
                    } else if (isProctedData) {
                        cv.clear()
                        val value = connection.getNoteStore().getResourceApplicationDataEntry(session.authenticationToken, guid, key)
                        cv.put("value", value)
                        account.syncStateProvider.update(
                            NoteProviderUris.ResourceAppData.resourceAppData,
                            cv,
                            "key=? AND guid =?",
                            arrayOf(key, oldGuid)
                        )
                    }
                }
                if (guidChanged) {
                    cv.clear()
                    cv.put("guid", guid)
                    account.syncStateProvider.update(
                        NoteProviderUris.ResourceAppData.resourceAppData,
                        cv,
                        "guid=?",
                        arrayOf(oldGuid)
                    )
                }
            } catch (e: SQLiteConstraintException) {
                LOG.warn(
                    "Failed to update res app data for:" + resource.guid
                            + " old appdata keys:" + lastKeys + " new appdata keys: " + newAppDataKeys, e
                )
                throw e
            }

        }

        /**
         * Builds the personal note row with the same core as buildLinkedNoteValues. When no
         * restrictions came and getNoteListType reports a cooperation-space share note,
         * restrictions become 1. Share date and key are nulled only when no share date is set; an
         * inactive note with a share date writes neither.
         */
        protected fun buildNoteValues(
            account: AbstractAccount,
            oNote: Note,
            cached: Boolean,
            lookupAddress: Boolean
        ): ContentValues {
            val cv = ContentValues(32)

            cv.put("guid", oNote.guid)

            cv.put("usn", oNote.updateSequenceNum)

            cv.put("title", oNote.title)

            cv.put("notebook_guid", oNote.notebookGuid)

            cv.put("content_length", oNote.contentLength)

            cv.put("content_hash", oNote.contentHash)

            cv.put("created", oNote.created)

            cv.put("deleted", oNote.deleted)

            cv.put("updated", oNote.updated)

            cv.put("is_active", oNote.isActive)

            cv.put("cached", cached)

            // populate the restrictions
            var restrictions = (oNote.restrictions?.let { DbSchedulers.fromNoteRestrictions(it) } ?: 0)

            // A failed list-type lookup is printed and leaves the restrictions as computed.
            try {
                if (restrictions == 0 && (account.helperStore.getNoteListType(oNote.guid) == NoteListHelper.NoteListType.COOPERATION_SPACE_SHARE_NOTE)) {
                    restrictions = 1
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            cv.put("note_restrictions", restrictions)

            // important user based data (attributes)
            val attributes = oNote.attributes

            var lat = if (attributes.isSetLatitude) attributes.latitude else null
            var lon = if (attributes.isSetLongitude) attributes.longitude else null

            if (lat != null && lon != null && lat == 0.0 && lon == 0.0) {
                lat = null
                lon = null
            }

            cv.put("latitude", lat)
            cv.put("longitude", lon)

            if (attributes.isSetNoteTitleQuality) {
                cv.put("titleQuality", attributes.getNoteTitleQuality())
            }

            if (lookupAddress) {
                //clear existing values
                cv.putNull("city")
                cv.putNull("state")
                cv.putNull("country")
            }
            if (lookupAddress && lat != null && lon != null) {
                val location = NoteSyncWriter.lookupAddress(account, lat, lon)
                if (location != null) {
                    location.writeToValues(cv, false)
                }
            }

            // Altitude, author, sources and conflict guid are written even when unset, unlike the
            // linked builder.
            cv.put("altitude", attributes.altitude)
            cv.put("author", attributes.author)
            cv.put("source", attributes.source)
            cv.put("source_app", attributes.sourceApplication)
            cv.put("source_url", attributes.sourceURL)
            cv.put("conflict_guid", attributes.conflictSourceNoteGuid)

            // these are optional values check if they are set before
            // enabling options for the note

            if (attributes.isSetSubjectDate) {
                cv.put("subject_date", attributes.subjectDate)
            } else {
                cv.put("subject_date", null as String?)
            }

            // An inactive note with a share date writes no share columns, so the stored values
            // stay.
            if (attributes.isSetShareDate) {
                if (oNote.isActive) {
                    cv.put("note_share_date", attributes.shareDate)
                }
            } else {
                cv.put("note_share_date", null as String?)
                cv.put("note_share_key", null as String?)
            }

            if (attributes.isSetContentClass) {
                cv.put("content_class", attributes.getContentClass())
            } else {
                cv.put("content_class", null as String?)
            }

            // Only written when set, so an update keeps the stored editor otherwise.
            if (attributes.isSetLastEditorId) {
                cv.put("last_editor_id", attributes.lastEditorId)
            }

            if (attributes.isSetPlaceName) {
                cv.put("place_name", attributes.getPlaceName())
            } else {
                cv.put("place_name", null as String?)
            }
            if (attributes.isSetReminderTime) {
                val cal = Calendar.getInstance()
                cal.setTimeInMillis(attributes.getReminderTime())
                cal.set(Calendar.SECOND, 0)
                cal.set(Calendar.MILLISECOND, 0)
                cv.put("task_due_date", cal.getTimeInMillis())
            } else {
                cv.put("task_due_date", null as String?)
            }

            if (attributes.isSetReminderDoneTime) {
                cv.put("task_complete_date", attributes.getReminderDoneTime())
            } else {
                cv.put("task_complete_date", null as String?)
            }

            if (attributes.isSetReminderOrder) {
                cv.put("task_date", attributes.getReminderOrder())
            } else {
                cv.put("task_date", null as String?)
            }

            if (attributes.isSetFormerServiceLevel) {
                cv.put("highest_service_level", attributes.getFormerServiceLevel())
            } else {
                cv.put("highest_service_level", null as String?)
            }

            return cv
        }

        /**
         * Clears the snippet of a note.
         */
        @JvmStatic
        fun clearSnippetForNote(account: AbstractAccount, guid: String) {
            val cv = ContentValues()
            cv.put("note_guid", guid)
            cv.putNull("snippet")
            // An upsert keyed by note_guid; the usn column is not written.
            account.syncStateProvider.upsert(cv, NoteProviderUris.Snippets.snippets, "note_guid")

            // notify that the snippet changed
            val intent = Intent("com.obnevio.voicenote.action.ACTION_SNIPPET_UPDATED").apply { putExtra("guid", guid) }
            Evernote.getAppContext().sendEvernoteBroadcast(intent)
        }

        @JvmStatic
        fun contentHashMatches(note: Note, otherContentHash: ByteArray?, otherContentLength: Long): Boolean {
            // A null hash never matches.
            if (otherContentHash == null) {
                return false
            }
            val contentHash = note.contentHash
            // Lengths and hash sizes must both match before the bytes are compared: the same hash
            // bytes with lengths 100 and 101 give false.
            if (note.contentLength.toLong() != otherContentLength || contentHash.size != otherContentHash.size) {
                return false
            }
            var i = contentHash.size
            // Compares from the last byte down to the first and stops at the first difference.
            while (i-- > 0) {
                if (contentHash[i] != otherContentHash[i]) {
                    return false
                }
            }
            return true
        }

        /**
         * Collects the rows for adding one note to a linked or business notebook into the caller's
         * lists: a clean note row with the linked notebook guid, app data and classification rows,
         * tag rows, resource and resource app data rows, and shared-note rows. Pending reminders
         * set SyncService flags. The lists belong to the caller and grow across notes.
         */
        private fun collectNoteValues(account: AbstractAccount, note: Note, linkedNotebookGuid: String?, baseSession: BaseSession?,
                                      noteValues: ArrayList<ContentValues>, attrDataValues: ArrayList<ContentValues>, extraValues: ArrayList<ContentValues>, tagValues: ArrayList<ContentValues>,
                                      resourceValues: ArrayList<ContentValues>, resourceAppDataValues: ArrayList<ContentValues>, sharedNoteValues: ArrayList<ContentValues>, hasSharedNotes: Boolean) {
            val buildNoteValues = buildNoteValues(account, note, false, hasSharedNotes)
            // The note row is marked clean and tied to the linked notebook given in linkedNotebookGuid, which may be
            // null.
            buildNoteValues.put("linked_notebook_guid", linkedNotebookGuid)
            // The note row is stored clean.
            buildNoteValues.put("dirty", false)
            noteValues.add(buildNoteValues)
            val attributes = note.attributes
            // A timed pending reminder sets the timed flag, an untimed one the other flag, and
            // done reminders neither.
            if (attributes.isSetReminderOrder && attributes.isSetReminderTime && !attributes.isSetReminderDoneTime) {
                SyncService.setHasTimedReminders(true)
            } else if (attributes.isSetReminderOrder && !attributes.isSetReminderDoneTime) {
                SyncService.setHasReminders(true)
            }
            val applicationData = try {
                note.attributes.applicationData?.takeIf { it.isSetFullMap }
            } catch (e: Exception) {
                logError(e, newBuilderWith("getNoteAppDataValues()::error"), LOG, e)
                null
            }
            if (applicationData != null) {
                val fullMap = applicationData.fullMap
                if (fullMap.isNotEmpty()) {
                    for ((key, value) in fullMap) {
                        val contentValues = ContentValues()
                        contentValues.put("guid", note.guid)
                        contentValues.put("key", key)
                        contentValues.put("value", value)
                        contentValues.put("linked_notebook_guid", linkedNotebookGuid)
                        contentValues.put("map_type", DataKind.APP_DATA.value)
                        attrDataValues.add(contentValues)
                    }
                }
            }
            var classifications: Map<String, String>? = null
            // Skips the rows when there are no classifications; a failed lookup still reaches the loop.
            run classificationValues@{
                try {
                    classifications = note.attributes.classifications
                    if (classifications == null || classifications!!.isEmpty()) {
                        return@classificationValues
                    }
                } catch (e: Exception) {
                    logError(e, newBuilderWith("getLinkedNoteAttributesClassificationDataValues()::error"), LOG, e)
                }
                // After a failed read the map is still null, so this assertion throws a
                // NullPointerException.
                for (key2 in classifications!!.keys) {
                    val value2 = classifications!![key2]
                    val contentValues2 = ContentValues()
                    contentValues2.put("guid", note.guid)
                    contentValues2.put("key", key2)
                    contentValues2.put("value", value2)
                    contentValues2.put("linked_notebook_guid", linkedNotebookGuid)
                    contentValues2.put("map_type", DataKind.CLASSIFICATION_DATA.value)
                    extraValues.add(contentValues2)
                }
            }
            val tagGuids = note.tagGuids
            if (tagGuids != null && tagGuids.isNotEmpty()) {
                for (tagGuid in tagGuids) {
                    val contentValues3 = ContentValues(3)
                    contentValues3.put("note_guid", note.guid)
                    contentValues3.put("tag_guid", tagGuid)
                    contentValues3.put("linked_notebook_guid", linkedNotebookGuid)
                    tagValues.add(contentValues3)
                }
            }
            collectResourceValues(baseSession, note.resources, false, linkedNotebookGuid, resourceValues, resourceAppDataValues)
            collectSharedNoteValues(note, sharedNoteValues)
        }

        /**
         * Adds one linked resource row per resource, with the given dirty flag, not cached and
         * with the linked notebook guid, and one app data row per key. Values are attached only
         * when some key makes ResourceAppDataUtil.containsId true: fetched from the service when a
         * session is given, taken from the full map otherwise. A failed fetch releases the
         * connection and rethrows.
         */
        private fun collectResourceValues(baseSession: BaseSession?, collection: Collection<NoteResource>?, dirty: Boolean, linkedNotebookGuid: String?,
                                          resourceValues: ArrayList<ContentValues>, resourceAppDataValues: ArrayList<ContentValues>) {
            if (collection == null || collection.isEmpty()) {
                return
            }
            for (resource in collection) {
                val buildLinkedResourceValues = buildResourceContentValues(resource)
                buildLinkedResourceValues.put("dirty", dirty)
                buildLinkedResourceValues.put("cached", false)
                buildLinkedResourceValues.put("reco_cached", false)
                buildLinkedResourceValues.put("linked_notebook_guid", linkedNotebookGuid)
                resourceValues.add(buildLinkedResourceValues)
                var th: Exception? = null
                var keysOnly: Set<String>? = null
                var fullMap: Map<String, String>? = null
                try {
                    val applicationData = resource.attributes.applicationData
                    // A resource without app data keeps only the resource row already added.
                    if (applicationData == null) continue
                    keysOnly = applicationData.keysOnly
                    try {
                        if (applicationData.isSetFullMap) {
                            val map = applicationData.fullMap
                            fullMap = map
                            // A full map replaces the key set with its own keys.
                            keysOnly = map.keys
                        }
                    } catch (e: Exception) {
                        th = e
                    }
                } catch (e: Exception) {
                    keysOnly = null
                    th = e
                }
                if (th != null) {
                    logError(th, newBuilderWith("getLinkedResourceAppDataValues()::error"), LOG, th)
                }
                if (keysOnly != null && !keysOnly.isEmpty()) {
                    var containsId = false
                    for (key in keysOnly) {
                        containsId = containsId or ResourceAppDataUtil.containsId(key)
                    }
                    for (key in keysOnly) {
                        val contentValues = ContentValues(2)
                        contentValues.put("guid", resource.guid)
                        contentValues.put("key", key)
                        contentValues.put("linked_notebook_guid", linkedNotebookGuid)
                        if (containsId) {
                            var th: Throwable? = null
                            var clientHolder: SyncConnection? = null
                            // The connection is released on success, or after a failure before
                            // rethrowing.
                            if (baseSession != null) {
                                try {
                                    clientHolder = baseSession.getSyncConnection()
                                } catch (e: Throwable) {
                                    th = e
                                }
                                if (th == null) {
                                    try {
                                        contentValues.put("value", clientHolder!!.noteStore().getResourceApplicationDataEntry(baseSession.authenticationToken, resource.guid, key))
                                    } catch (e: Throwable) {
                                        th = e
                                    }
                                    if (th == null) {
                                        clientHolder!!.release()
                                    }
                                }
                                if (th != null) {
                                    clientHolder?.release()
                                    throw th
                                }
                            } else if (fullMap != null) {
                                contentValues.put("value", fullMap.get(key))
                            }
                        }
                        resourceAppDataValues.add(contentValues)
                    }
                }
            }
        }

        /**
         * Reads linked_update_count for a linked notebook by guid; -1 when no row is found.
         */
        @JvmStatic
        fun getLinkedUpdateCount(account: AbstractAccount, linkedNotebookGuid: String?): Int {
            var query: Cursor? = null
            try {
                query = account.notebookProvider.query(NoteProviderUris.LinkedNotebooks.linkedNotebooks, arrayOf("linked_update_count"), "guid=?", arrayOf(linkedNotebookGuid), null)
                if (query != null && query!!.moveToFirst()) {
                    return query!!.getInt(0)
                }
                return -1
            } finally {
                if (query != null) {
                    query!!.close()
                }
            }
        }

        /**
         * Maps lower-case tag names to guids with one IN query; an empty list gives an empty map
         * without a query. Names differing only in case collapse to one entry, the later row
         * winning. A query error is logged and what was read so far is returned.
         */
        private fun getTagNamesByGuid(account: AbstractAccount, list: List<String>): Map<String, String> {
            var query: Cursor? = null
            // Only serves as a non-empty check; the query itself uses placeholders.
            var joinedGuids: StringBuilder? = null
            for (guid in list) {
                if (joinedGuids == null) {
                    joinedGuids = newBuilderWith(guid)
                } else {
                    joinedGuids!!.append(",")
                    joinedGuids!!.append(guid)
                }
            }
            val guidsByName = HashMap<String, String>()
            if (joinedGuids != null) {
                try {
                    // One placeholder per guid: three guids give "guid IN(?,?,?)".
                    query = account.notebookProvider.query(NoteProviderUris.Tags.tags, arrayOf("guid", "name"), "guid IN(" + list.joinToString(",") { "?" } + ")", list.toTypedArray(), null)
                    if (query != null && query!!.moveToFirst()) {
                        do {
                            guidsByName.put(query!!.getString(1).lowercase(Locale.getDefault()), query!!.getString(0))
                        } while (query!!.moveToNext())
                    }
                } catch (e: Exception) {
                    LOG.error("error trying to get note tags", e)
                } finally {
                    if (query != null) {
                        query!!.close()
                    }
                }
            }
            return guidsByName
        }

        /**
         * Same as getTagNamesByGuid, over business tags when business is true, otherwise over the
         * linked tags of linkedNotebookGuid, which goes last in the arguments.
         */
        private fun getLinkedTagNamesByGuid(abstractAccount: AbstractAccount, list: List<String>, linkedNotebookGuid: String?, business: Boolean): Map<String, String> {
            var joinedGuids: StringBuilder? = null
            var cursor: Cursor? = null
            for (guid in list) {
                if (joinedGuids == null) {
                    joinedGuids = newBuilderWith(guid)
                } else {
                    joinedGuids!!.append(",")
                    joinedGuids!!.append(guid)
                }
            }
            val guidsByName = HashMap<String, String>()
            if (joinedGuids == null) {
                return guidsByName
            }
            try {
                // The business query matches on tag guid alone; the linked query also needs the
                // notebook guid.
                cursor = if (business) {
                    abstractAccount.notebookProvider.query(NoteProviderUris.BusinessTags.businessTags, arrayOf("linked_tags_table.guid", "linked_tags_table.name"), "linked_tags_table.guid IN(" + list.joinToString(",") { "?" } + ")", list.toTypedArray(), null)
                } else {
                    abstractAccount.notebookProvider.query(NoteProviderUris.LinkedTags.linkedTags, arrayOf("guid", "name"), "guid IN(" + list.joinToString(",") { "?" } + ") AND linked_notebook_guid = ?", (list + linkedNotebookGuid).toTypedArray(), null)
                }
                if (cursor != null && cursor!!.moveToFirst()) {
                    do {
                        guidsByName.put(cursor!!.getString(1).lowercase(Locale.getDefault()), cursor!!.getString(0))
                    } while (cursor!!.moveToNext())
                }
                return guidsByName
            } catch (e: Exception) {
                LOG.error("error trying to get note tags", e)
                return guidsByName
            } finally {
                if (cursor != null) {
                    cursor!!.close()
                }
            }
        }

        /**
         * The guid of a note in the sync error table, matched by modified time, content hash and a title hash; the optional usn,
         * guid and notebook filters are prefixed as "X AND " so the fixed tail completes the clause.
         */
        private fun findNoteGuid(account: AbstractAccount, note: Note, matchUsn: Boolean, usn: Int, matchGuid: Boolean, guid: String?, matchLinkedNotebook: Boolean, linkedNotebookGuid: String?): String? {
            var query: Cursor? = null
            try {
                val updated = note.updated
                val contentHash = note.contentHash
                val titleHash = EvernoteStoreUtils.md5OfString(note.title)
                val sb = StringBuilder()
                val args = ArrayList<String>()
                if (matchUsn) {
                    // The usn is written into the text rather than bound; the callers here pass 0.
                    sb.append("usn=").append(usn).append(" AND ")
                }
                if (matchGuid) {
                    sb.append("guid=? AND ")
                    // A null guid is bound as the text "null".
                    args.add(guid.toString())
                }
                if (matchLinkedNotebook) {
                    if (linkedNotebookGuid != null) {
                        sb.append("linked_notebook_guid=? AND ")
                        args.add(linkedNotebookGuid)
                    } else {
                        // With no linked notebook guid, any entry belonging to a linked note
                        // matches.
                        sb.append("linked_notebook_guid NOT NULL AND ")
                    }
                }
                args.add(updated.toString())
                args.add(EvernoteStoreUtils.toHexString(contentHash))
                args.add(EvernoteStoreUtils.toHexString(titleHash))
                // Arguments in order: optional guid, optional linked notebook guid, time, then the
                // content hash and title hash as hex, compared in SQL through lower(hex(...)).
                query = account.notebookProvider.query(NoteProviderUris.SyncErrors.syncErrors, arrayOf("guid"), sb.toString() + "time=?  AND lower(hex(content_hash)) =? AND lower(hex(title_hash)) =?", args.toTypedArray(), null)
                if (query != null && query!!.moveToFirst()) {
                    // Only the first matching entry's guid is returned.
                    return query!!.getString(0)
                }
                return null
            } finally {
                if (query != null) {
                    query!!.close()
                }
            }
        }

        /**
         * Maps the hex of each stored resource's hash to its Resource for a personal or linked
         * note. Resources sharing a hash collapse to the last row read, and no rows give an empty
         * map.
         */
        @JvmStatic
        fun getResourcesByHash(abstractAccount: AbstractAccount, noteGuid: String?, linked: Boolean, onlyClean: Boolean): Map<String, Resource> {
            var query: Cursor? = null
            // When onlyClean is set only rows with dirty = 0 are read, so resources with local changes are
            // left out of the map.
            var selectionArgs = if (onlyClean) arrayOf("0") else null
            var selection = if (onlyClean) "dirty = ?" else null
            val hashMap = HashMap<String, Resource>()

            try {
                query = if (linked) abstractAccount.notebookProvider.query(Uri.withAppendedPath(NoteProviderUris.LinkedNotes.linkedNotes, "$noteGuid/resources"), null, selection, selectionArgs, null) else abstractAccount.notebookProvider.query(Uri.withAppendedPath(NoteProviderUris.Notes.notes, "$noteGuid/resources"), null, selection, selectionArgs, null)
                if (query != null && query!!.moveToFirst()) {
                    do {
                        // The column is found by name, so the map does not depend on the
                        // provider's column order.
                        hashMap[EvernoteStoreUtils.toHexString(query!!.getBlob(query!!.getColumnIndex("hash")))] = Resource(query!!, linked)
                    } while (query!!.moveToNext())
                }
                return hashMap
            } finally {
                if (query != null) {
                    query!!.close()
                }
            }
        }

        /**
         * Classifies a resource for has_recognition. Recognition data is checked first, then
         * alternate data split by size at 10485760 bytes, then whether SearchIndex indexes the
         * MIME type, and otherwise NONE. Example: no recognition and alternate data of 2000 bytes
         * give ALTERNATE_DATA.
         */
        @JvmStatic
        internal fun getResourceType(resource: NoteResource): ResourceDataType {
            return if (resource.isSetRecognition) {
                ResourceDataType.IMAGE
            } else if (resource.isSetAlternateData) {
                if (resource.alternateData.size < 10485760) {
                    ResourceDataType.ALTERNATE_DATA
                } else {
                    ResourceDataType.ALTERNATE_DATA_LARGE
                }
            } else if (SearchIndex.isIndexableMimeType(resource.mime)) {
                ResourceDataType.DOCUMENT_SEARCH_STRING
            } else {
                ResourceDataType.NONE
            }
        }

        /**
         * Keys of a resource's app data rows, from the linked table when section is true and the
         * personal one otherwise. Returns null, not an empty list, when the cursor is null or
         * empty; the callers here treat null as nothing stored.
         */
        @JvmStatic
        fun getAppDataKeys(account: AbstractAccount, guid: String?, section: Boolean): List<String>? {
            var cursor: Cursor? = null
            if (section) {
                cursor = account.notebookProvider.query(NoteProviderUris.LinkedResourceAppData.linkedResourceAppData, arrayOf("key"), "guid=?", arrayOf(guid), null)
            } else {
                cursor = account.notebookProvider.query(NoteProviderUris.ResourceAppData.resourceAppData, arrayOf("key"), "guid=?", arrayOf(guid), null)
            }
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        val arrayList = ArrayList<String>()
                        do {
                            arrayList.add(cursor.getString(0))
                        } while (cursor.moveToNext())
                        // The finally block closes the cursor before the list is returned.
                        return arrayList
                    }
                } finally {
                    cursor.close()
                }
            }
            return null
        }

        /**
         * Personal form of collectResourceValues: resource rows without a linked notebook guid,
         * plus one app data row per key. Values are fetched through the full-sync client when both
         * a session and a client are given, taken from the full map otherwise, and only when some
         * key contains an id.
         */
        private fun collectResourceAppData(baseSession: BaseSession?, fullSyncClient: SyncConnection?,
                                           collection: Collection<NoteResource>?,
                                           dirty: Boolean,
                                           resourceValues: ArrayList<ContentValues>,
                                           resourceAppDataValues: ArrayList<ContentValues>) {
            if (collection == null || collection.isEmpty()) {
                return
            }
            for (resource in collection) {
                val buildResourceValues = buildResourceValues(resource)
                buildResourceValues.put("dirty", dirty)
                buildResourceValues.put("cached", false)
                buildResourceValues.put("reco_cached", false)
                resourceValues.add(buildResourceValues)

                var keysOnly: Set<String>? = null
                var map: Map<String, String>? = null
                try {
                    val applicationData = resource.attributes.applicationData
                    // A resource without app data adds only its resource row.
                    if (applicationData == null) continue
                    keysOnly = applicationData.keysOnly
                    if (applicationData.isSetFullMap) {
                        val fullMap = applicationData.fullMap
                        map = fullMap
                        keysOnly = fullMap.keys
                    }
                } catch (e: Exception) {
                    logError(e, newBuilderWith("getResourceAppDataValues()::error"), LOG, e)
                }

                if (keysOnly != null && keysOnly.isNotEmpty()) {
                    var containsId = false
                    for (key in keysOnly) {
                        containsId = containsId or ResourceAppDataUtil.containsId(key)
                    }
                    for (key in keysOnly) {
                        val contentValues = ContentValues(2)
                        contentValues.put("guid", resource.guid)
                        contentValues.put("key", key)
                        if (containsId) {
                            // With a session but no client, values come from the full map when
                            // there is one.
                            if (baseSession != null && fullSyncClient != null) {
                                contentValues.put("value", fullSyncClient.getClient().getResourceApplicationDataEntry(baseSession.authenticationToken, resource.guid, key))
                            } else if (map != null) {
                                contentValues.put("value", map.get(key))
                            }
                        }
                        resourceAppDataValues.add(contentValues)
                    }
                }
            }
        }

        /**
         * One row per shared note with note guid, sharer id, recipient identity id and privilege
         * value; a null list adds nothing.
         */
        private fun collectSharedNoteValues(note: Note, sharedNoteValues: ArrayList<ContentValues>) {
            val sharedNotes = note.sharedNotes
            if (sharedNotes != null) {
                for (sharedNote in sharedNotes) {
                    val values = ContentValues()
                    values.put("note_guid", note.guid)
                    values.put("user_id", sharedNote.sharerUserID)
                    values.put("recipient_identity", sharedNote.recipientIdentity.id)
                    values.put("privilege", sharedNote.privilege.value)
                    sharedNoteValues.add(values)
                }
            }
        }

        /**
         * Copies the snippet text of every cached note, personal notes first and linked notes
         * second, into the snippets table. It updates the row by note guid, or inserts one with
         * guid and usn when none exists, and notes without a snippet are skipped. Each pass
         * catches and logs its own errors, so a failure in the first pass does not stop the
         * second, and the time taken is logged.
         */
        @JvmStatic
        fun moveSnippetToDb(account: AbstractAccount) {
            var query: Cursor? = null
            LOG.debug("moveSnippetToDB()", null)
            val currentTimeMillis = System.currentTimeMillis()

            try {
                query = account.notebookProvider.query(NoteProviderUris.Notes.notes, arrayOf("guid", "usn"), "cached =? ", arrayOf("1"), null)
                if (query != null && query!!.moveToFirst()) {
                    LOG.debug("personal note count=" + query!!.count, null)

                    // Runs until moveToNext returns false after the last row.
                    while (true) {
                        val shortSnippet = account.helperStore.getSnippet(query!!.getString(0), false)
                        if (shortSnippet != null) {
                            val values = ContentValues()
                            values.put("snippet", shortSnippet)
                            // Updates the existing snippet row; only when no row was updated is one
                            // inserted, with the note's guid and usn added.
                            if (account.syncStateProvider.update(NoteProviderUris.Snippets.snippets, values, "note_guid=?", arrayOf(query!!.getString(0))) == 0) {
                                values.put("note_guid", query!!.getString(0))
                                values.put("usn", query!!.getInt(1))
                                account.syncStateProvider.insert(NoteProviderUris.Snippets.snippets, values)
                            }
                        }
                        if (!query!!.moveToNext()) {
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                // The error is logged and the linked pass still runs.
                LOG.error(e, null)
            } finally {
                if (query != null) {
                    query!!.close()
                }
            }

            try {
                // The same cursor variable is reused; the first pass closed it in its finally
                // block.
                query = account.notebookProvider.query(NoteProviderUris.LinkedNotes.linkedNotes, arrayOf("guid", "usn"), "cached =? ", arrayOf("1"), null)
                if (query != null && query!!.moveToFirst()) {
                    LOG.debug("linked note count=" + query!!.count, null)

                    while (true) {
                        val shortSnippet = account.helperStore.getSnippet(query!!.getString(0), true)
                        if (shortSnippet != null) {
                            val values = ContentValues()
                            values.put("snippet", shortSnippet)

                            if (account.syncStateProvider.update(NoteProviderUris.Snippets.snippets, values, "note_guid=?", arrayOf(query!!.getString(0))) == 0) {
                                values.put("note_guid", query!!.getString(0))
                                values.put("usn", query!!.getInt(1))
                                account.syncStateProvider.insert(NoteProviderUris.Snippets.snippets, values)
                            }
                        }
                        if (!query!!.moveToNext()) {
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                LOG.error(e, null)
            } finally {
                if (query != null) {
                    query!!.close()
                }
            }

            LOG.debug(newBuilderWith("moveSnippetToDB()::took").append(System.currentTimeMillis() - currentTimeMillis).append("ms").toString(), null)

        }
        /**
         * A note row renamed from one guid to another in the given tables, each keyed by its own
         * guid column; the rows of linked notes are also matched on their linked notebook.
         */
        private fun renameNoteRows(account: AbstractAccount, oldGuid: String, newGuid: String, linkedNotebookGuid: String?,
                                   tables: Array<Pair<String, String>>) {
            val db = account.getDatabase().writableDatabase
            // Every table changes, or none does.
            db.beginTransaction()
            try {
                for ((table, column) in tables) {
                    val values = ContentValues(1)
                    values.put(column, newGuid)
                    // The linked notebook guid only narrows tables whose name starts with linked_;
                    // the callers here pass null, so each table is matched by guid alone.
                    if (linkedNotebookGuid != null && table.startsWith("linked_")) {
                        db.update(table, values, "$column=? AND linked_notebook_guid=?", arrayOf(oldGuid, linkedNotebookGuid))
                    } else {
                        db.update(table, values, "$column=?", arrayOf(oldGuid))
                    }
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }

        /**
         * A personal note that the service gave a new guid: its rows and its files move to the new
         * guid.
         */
        private fun migrateNoteGuid(account: AbstractAccount, oldGuid: String, note: Note) {
            val newGuid = note.getGuid()
            // Each pair names a table and the column holding the note guid in it.
            renameNoteRows(account, oldGuid, newGuid, null, arrayOf(
                "notes" to "guid", "note_tag" to "note_guid", "resources" to "note_guid",
                "note_attribs_map_data" to "guid", "snippets_table" to "note_guid", "search_index" to "note_guid"))
            // Files move after the rows; a failed move is only logged.
            moveNoteFiles(account, oldGuid, newGuid, false)
        }

        /**
         * A linked note that the service gave a new guid: its rows and files move to the new guid.
         */
        private fun updateLinkedNoteGuid(a: AbstractAccount, oldGuid: String, linkedNote: Note) {
            val newGuid = linkedNote.getGuid()
            renameNoteRows(a, oldGuid, newGuid, null, arrayOf(
                "linked_notes" to "guid", "linked_note_tag" to "note_guid", "linked_resources" to "note_guid",
                "linked_note_attribs_map_data" to "guid", "snippets_table" to "note_guid", "search_index" to "note_guid"))
            moveNoteFiles(a, oldGuid, newGuid, true)
        }

        /**
         * Renames the note's directory to the new guid's directory. No directory means nothing to
         * move, a failed rename is logged, and any exception is logged and swallowed.
         */
        private fun moveNoteFiles(account: AbstractAccount, oldGuid: String, newGuid: String, linked: Boolean) {
            try {
                val oldDir = File(account.linkedNoteProvider.getNoteDirectory(oldGuid, linked, false))
                if (oldDir.exists()) {
                    val newDir = File(account.linkedNoteProvider.getNoteDirectory(newGuid, linked, false))
                    if (!oldDir.renameTo(newDir)) {
                        LOG.warn("moveNoteFiles - could not move $oldDir to $newDir", null)
                    }
                }
            } catch (e: Exception) {
                LOG.error("moveNoteFiles", e)
            }
        }

        /**
         * The only local row of a linked note points at another linked notebook than the service
         * says: it is pointed at that one.
         */
        private fun repairNotebookLink(a: AbstractAccount, rowCount: Int, noteGuid: String, linkedNotebookGuid: String) {
            // Any count other than 1 leaves the row alone.
            if (rowCount != 1) {
                return
            }
            val values = ContentValues(1)
            values.put("linked_notebook_guid", linkedNotebookGuid)
            // Written on the writable database, not through the provider.
            a.getDatabase().writableDatabase.update("linked_notes", values, "guid=?", arrayOf(noteGuid))
        }

        /**
         * A local linked note (under its old guid when it has one) is adopted as the service's
         * note: it takes the service's guid and update count, in the given linked notebook.
         */
        private fun prepareLinkedNote(a: AbstractAccount, oldGuid: String?, linkedNotebookGuid: String, note: Note) {
            // With a null old guid the note is renamed to its own guid, which only refreshes the
            // usn and dependent rows.
            updateLinkedNoteGuidsAndUsnOnly(a, oldGuid ?: note.getGuid(), linkedNotebookGuid, note)
        }

        /**
         * The local copy of a linked note is already the service's version: only where the note
         * lives and its update count are brought in line.
         */
        private fun touchLinkedNote(a: AbstractAccount, client: LinkedNotebookClient, guid: String, note: Note, linkedNotebookGuid: String) {
            // Writes only usn and notebook_guid, matched by guid and linked notebook; client is
            // not used.
            val values = ContentValues(2)
            values.put("usn", note.getUpdateSequenceNum())
            values.put("notebook_guid", note.getNotebookGuid())
            a.getDatabase().writableDatabase.update("linked_notes", values, "guid=? AND linked_notebook_guid=?", arrayOf(guid, linkedNotebookGuid))
        }

        /**
         * Whether the content of the linked note changed on the service: when its hash differs
         * from the stored one, the cached content is dropped so that it is fetched again.
         */
        private fun updateNoteContent(context: Context, a: AbstractAccount, guid: String, note: Note, linkedNotebookGuid: String): Boolean {
            // Starts true so that a note with no stored row counts as changed.
            var changed = true
            a.getDatabase().readableDatabase.query("linked_notes", arrayOf("content_hash", "content_length"),
                "guid=? AND linked_notebook_guid=?", arrayOf(guid, linkedNotebookGuid), null, null, null).use { c ->
                if (c.moveToFirst()) {
                    changed = !contentHashMatches(note, c.getBlob(0), c.getLong(1))
                }
            }
            // Setting cached to false is the only change made here.
            if (changed) {
                val values = ContentValues(1)
                values.put("cached", false)
                a.getDatabase().writableDatabase.update("linked_notes", values, "guid=? AND linked_notebook_guid=?", arrayOf(guid, linkedNotebookGuid))
            }
            return changed
        }

        /**
         * The linked note's row takes the service's metadata.
         */
        private fun updateNoteFromSync(a: AbstractAccount, session: BaseSession?, guid: String, note: Note, linkedNotebookGuid: String) {
            // Not cached and no address lookup; matched by the note's current guid.
            val values = buildLinkedNoteValues(a, note, false, false)
            values.put("linked_notebook_guid", linkedNotebookGuid)
            values.put("dirty", false)
            a.getDatabase().writableDatabase.update("linked_notes", values, "guid=? AND linked_notebook_guid=?", arrayOf(note.getGuid(), linkedNotebookGuid))
        }

        /**
         * The application data and classifications of a personal note.
         */
        private fun updateNoteAttributes(account: AbstractAccount, note: Note) {
            // Old and new guid are the same here, so no rename happens.
            updateNoteAppData(account, note.getGuid(), note)
            updateNoteClassifications(account, note.getGuid(), note)
        }

        /**
         * The application data and classifications of a linked note that took a new guid move
         * with it.
         */
        private fun updateLinkedNoteAttributes(account: AbstractAccount, oldGuid: String?, note: Note) {
            // No old guid, or the same guid, leaves nothing to move.
            if (oldGuid == null || oldGuid == note.getGuid()) {
                return
            }
            val values = ContentValues(1)
            values.put("guid", note.getGuid())
            account.getDatabase().writableDatabase.update("linked_note_attribs_map_data", values, "guid=?", arrayOf(oldGuid))
        }

        /**
         * What goes with a note beside its row: the notes it is shared as.
         */
        private fun updateNoteExtras(account: AbstractAccount, note: Note) {
            updateSharedNotes(account, note)
        }

        /**
         * A note that changed: its cached HTML is dropped and the app is told.
         */
        private fun refreshNote(account: AbstractAccount, guid: String) {
            // The broadcast carries no tags-changed extra.
            ProviderUtils.clearHtml(account, guid, false)
            broadcastNoteUpdated(Evernote.getAppContext(), guid, false)
        }
    
        /*
         * Other names of the writers above that callers use.
         */

        @JvmStatic
        @Throws(Exception::class)
        fun writeLinkedNotes(account: AbstractAccount, notes: Collection<Note>?, linkedNotebookGuid: String?, session: BaseSession,
                             notebook: Notebook, metadataOnly: Boolean) {
            addLinkedNotes(account, notes, linkedNotebookGuid, session, notebook, metadataOnly)
        }

        @JvmStatic
        @Throws(Exception::class)
        fun writeNote(account: AbstractAccount, note: Note, session: EvernoteSession, connection: SyncConnection) {
            addNote(account, note, session, connection)
        }

        @JvmStatic
        @Throws(Exception::class)
        fun updateNote(context: Context, account: AbstractAccount, oldGuid: String, note: Note, metadataOnly: Boolean, fullSync: Boolean,
                       updatedFromServer: Boolean, baseSession: BaseSession, syncConnection: SyncConnection, change: Int, isDraft: Boolean) {
            updateNote2(context, account, oldGuid, note, metadataOnly, fullSync, updatedFromServer, baseSession, syncConnection, change, isDraft)
        }

        @JvmStatic
        fun updateLinkedNote(context: Context, a: AbstractAccount, linkedNoteGuid: String, linkedNote: Note, inConflict: Boolean,
                             dirty: Boolean, linkedNotebookGuid: String, session: BaseSession, nb: Notebook, isDirtyForApp: Int,
                             isFromDraft: Boolean) {
            saveNote(context, a, linkedNoteGuid, linkedNote, inConflict, dirty, linkedNotebookGuid, session, nb, isDirtyForApp, isFromDraft)
        }

        /** Same as [updateLinkedNotes]; without a shared notebook guid the linked notebook's is used. */
        @JvmStatic
        @Throws(Exception::class)
        fun updateLinkedNotesByGuid(context: Context?, account: AbstractAccount, linkedNotes: Collection<Note>?, linkedNotebookGuid: String?,
                                    noteStoreClient: BaseSession, linkedNotebook: Notebook, sharedNotebookGuid: String?) {
            // Falls back to the linked notebook guid, and to an empty string when both are null.
            updateLinkedNotes(context, account, linkedNotes, linkedNotebookGuid, noteStoreClient, linkedNotebook,
                    sharedNotebookGuid ?: linkedNotebookGuid ?: "")
        }

        @JvmStatic
        fun addressFor(account: AbstractAccount, position: Position): Address? = lookupAddressForPosition(account, position)

        @JvmStatic
        fun isContentEqual(note: Note, otherContentHash: ByteArray?, otherContentLength: Long): Boolean =
                contentHashMatches(note, otherContentHash, otherContentLength)

        /** The personal note no longer has local changes to send. */
        @JvmStatic
        fun clearDirty(account: AbstractAccount, guid: String) {
            // Only the dirty column changes; usn and content stay as they were.
            val values = ContentValues(1)
            values.put("dirty", false)
            account.syncStateProvider.update(Uri.withAppendedPath(NoteProviderUris.Notes.notes, guid), values, null, null)
        }
    }
}
