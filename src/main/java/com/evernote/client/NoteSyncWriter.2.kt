package com.evernote.client

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import android.text.TextUtils
import com.evernote.android.room.types.note.DataKind
import com.evernote.database.type.RemoteNotebook
import com.evernote.note.Reminder
import com.evernote.note.composer.draft.EditingSessionManager
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.publicinterface.broadcast.NoteBroadcaster
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.render.DbSchedulers
import com.evernote.sync.flags.SyncFlags
import com.evernote.note.merge.NoteConflictMerger
import com.evernote.account.Note
import com.evernote.account.Notebook
import com.evernote.util.ErrorReporter
import com.evernote.util.FileUtils2
import com.evernote.util.NotificationHelper
import com.evernote.util.ReminderUtil
import java.io.File

object NoteSyncWriter {

    val ADDRESS_FIELDS = arrayOf("city", "state", "country")

    private val LINKED_NOTE_COLUMNS = arrayOf("dirty", "content_hash", "content_length", "latitude", "longitude", "cached", "updated", "usn", "linked_notebook_guid", "task_due_date", "task_date", "task_complete_date", "content_class")

    internal val LOG = TaggedLogger.forClass( NoteSyncWriter::class.java)

    /**
     * Synchronized on the object, so only one thread runs this pass at a time; the per-note
     * editing locks below are taken inside that.
     */
    @Synchronized
    fun updateLinkedNotes2(context: Context, a: AbstractAccount, notes: Collection<Note>, notebooks: Map<String, RemoteNotebook>, client: LinkedNotebookClient) {
        LOG.debug("updateBusinessNotes()::" + notes.size + " notes", null)

        val product_uri = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "alllinkednotes")
        val toAdd = ArrayList<Note>()
        var dup: String? = null
        var conflict: String? = null
        var lockError: Boolean
        var lockedGuid: String?

        for (note in notes) {
            lockError = false
            lockedGuid = null
            var dupeDraft: Cursor? = null

            val rn = notebooks[note.getNotebookGuid()]
            val notebookGuid: String
            val nb: Notebook
            if (rn == null) {
                notebookGuid = note.getNotebookGuid()
                nb = DbSchedulers.emptyNotebook()
            } else {
                notebookGuid = rn.getGuid()
                nb = DbSchedulers.notebookFor(rn.getPermissions())
            }

            try {
                dupeDraft = a.getNotebookProvider().query(product_uri, LINKED_NOTE_COLUMNS, "guid=?", arrayOf(note.getGuid()), null)

                var hasDraft = false
                var wrongNotebook = false
                var dup_count = 0
                if (dupeDraft != null && dupeDraft.moveToFirst()) {
                    hasDraft = true
                    dup_count = dupeDraft.getCount()
                    for (i in 0..dup_count - 1) {
                        dupeDraft.moveToPosition(i)
                        // Column 8 is linked_notebook_guid in LINKED_NOTE_COLUMNS. The loop stops
                        // at the first row in the expected notebook, so wrongNotebook ends true
                        // only when no row for this guid matches it.
                        if (notebookGuid != dupeDraft.getString(8)) {
                            wrongNotebook = true
                        } else {
                            wrongNotebook = false
                            break
                        }
                    }
                }
                // One mismatched row is relinked in place. With several rows none can be picked,
                // so the state is only reported and the note carries on as a draft.
                if (wrongNotebook) {
                    if (dup_count == 1) {
                        repairNotebookLink(a, dup_count, note.getGuid(), notebookGuid)
                    } else if (dup_count > 1) {
                        ErrorReporter.reportException(IllegalStateException("User has more than one LinkedNotebook pointing to the same Notebook."))
                    }
                }

                // Cases 1 and 2: there is no local row under the server guid, but the sync error
                // table may still hold the note under an older guid (dup). That copy is adopted
                // under the server guid instead of inserting a duplicate.
                if (!hasDraft) {
                    // [Case 1,2 acquire the lock if needed]
                    dup = findNoteGuid(a, note, true, 0, false, null, true, notebookGuid)
                    if (!TextUtils.isEmpty(dup)) {
                        conflict = note.getGuid()
                        LOG.debug("[case 1,2 linked]matching note found in sync error table oldGuid = $dup new guid = $conflict", null)
                        EditingSessionManager.getInstance().lockEditing(dup)
                        lockedGuid = dup
                        // lockError records that a lock is held, so the outer finally releases it
                        // even when the branch leaves through continue.
                        lockError = true
                        LOG.debug("[case 1,2 linked]uploadNote::got lock", null)
                        prepareLinkedNote(a, dup, notebookGuid, note)
                        // If applyChange does not take the change, the note file is copied from
                        // the old guid's path to the new guid's path, so the content is not lost
                        // under the old name.
                        if (!EditingSessionManager.getInstance().applyChange(note.getUpdateSequenceNum(), dup, conflict)) {
                            val newPath = a.getFileHelper().getNoteFilePath(conflict, true, true)
                            val oldPath = a.getFileHelper().getNoteFilePath(dup, true, false)
                            if (File(oldPath).exists()) {
                                FileUtils2.copyFile(File(oldPath), File(newPath))
                            }
                        }
                        LOG.debug("[case 1,2 linked]clearing the error table", null)
                        SyncService.clearErrors(a, dup, null)
                        continue
                    }
                }

                // New notes are collected and inserted in one batch after the loop rather than one
                // by one.
                if (!hasDraft) {
                    LOG.debug("+++ adding new linked note (" + note.getGuid() + ")", null)
                    toAdd.add(note)
                    continue
                }
                // [Case 3,4 acquire the lock if needed]
                conflict = note.getGuid()
                // Cases 3 and 4: the row exists and the same guid is in the error table. The local
                // copy is reconciled against the server version and the error entry for this
                // notebook is cleared.
                if (!TextUtils.isEmpty(findNoteGuid(a, note, false, 0, true, conflict, true, notebookGuid))) {
                    LOG.debug("[case 3,4 linked]matching note found in sync error table guid = $conflict", null)
                    EditingSessionManager.getInstance().lockEditing(conflict)
                    lockedGuid = conflict
                    lockError = true
                    LOG.debug("case 3,4 linked]uploadNote::got lock", null)
                    prepareLinkedNote(a, null, notebookGuid, note)
                    EditingSessionManager.getInstance().applyChange(note.getUpdateSequenceNum(), conflict, conflict)
                    LOG.debug("case 3,4 linked]clearing the error table", null)
                    SyncService.clearErrors(a, conflict, notebookGuid)
                    continue
                }

                // Check server data against local copy
                val oldUsn = dupeDraft!!.getInt(7)
                dupeDraft.getInt(0)
                if (oldUsn == note.getUpdateSequenceNum()) {
                    LOG.debug("we already have the latest copy of this note:" + note.getGuid() + "++++++++++++++++++", null)
                    touchLinkedNote(a, client!!, note.getGuid(), note, notebookGuid)
                    continue
                }
                // Columns 10, 9 and 11 are task_date, task_due_date and task_complete_date, in the
                // order the Reminder constructor takes them.
                val old = Reminder(dupeDraft.getLong(10), dupeDraft.getLong(9), dupeDraft.getLong(11))
                val neww = Reminder(note.getAttributes())

                val timeChanged = !old.matchesTime(neww)
                val orderOrDoneTimeChanged = !old.matchesOrderAndDoneTime(neww)
                // A changed reminder time starts a sync at once. A change in only order or done
                // time is left to a scheduled sync.
                if (timeChanged) {
                    SyncService.startSync(true)
                } else if (orderOrDoneTimeChanged) {
                    SyncService.scheduleSync(true)
                }

                LOG.debug("... updating linked note (" + note.getGuid() + ")", null)
                try {
                    LOG.debug("updateNotes::abt to get lock+++++++++++++++++++++++++++++++++++++++++++$conflict", null)
                    EditingSessionManager.getInstance().lockEditing(conflict)
                    LOG.debug("uploadNote::got lock", null)
                    lockedGuid = conflict
                    lockError = true
                    LOG.debug("uploadNote::got lock", null)
                    NoteConflictMerger.performMerge(a, conflict, true, note, null, null, client!!, nb!!, notebookGuid, null)

                } finally {
                    LOG.debug("SyncService::released lock", null)
                }
                // Make sure the associated local reminder notes get the changes
                if (old.isPendingWithTime) {
                    // The notification is refreshed when the time is unchanged, or when the new
                    // reminder still has a time and is not done. Otherwise the reminder was moved
                    // to done or removed, so its notification is cancelled.
                    if (!timeChanged || neww.doneTime == null && neww.time != null) {
                        NotificationHelper.updateReminderNotification(a, note.getGuid(), note.getNotebookGuid(), old.time)
                    } else {
                        NotificationHelper.cancelReminderNotification(a, note.getGuid(), note.getNotebookGuid(), null)
                    }
                }
            } finally {
                // Release the draft lock taken above, if any
                if (lockError) {
                    // A failed unlock is only logged, so one bad note does not stop the rest of
                    // the batch.
                    try {
                        EditingSessionManager.getInstance().unlockEditing2(lockedGuid)
                    } catch (e: Exception) {
                        LOG.error("Couldn't release draft lock", e)
                    }

                }
                if (dupeDraft != null) {
                    dupeDraft.close()
                }
            }

        }
        // The batch insert for notes with no local row runs only after every existing note has
        // been handled.
        if (toAdd.size > 0) {
            addBusinessNotes2(a, toAdd, notebooks, client, true)
        }
    }

    fun saveNote(context: Context, a: AbstractAccount,
                 linkedNoteGuid: String, linkedNote: Note, inConflict: Boolean,
                 dirty: Boolean, linkedNotebookGuid: String,
                 session: BaseSession, nb: Notebook, isDirtyForApp: Int, isFromDraft: Boolean) {

        val note_values = buildNoteValues(a, linkedNote, inConflict, dirty)
        // The dirty flag for the app is merged into state_mask. The local dirty column follows
        // isFromDraft, not the dirty argument given to buildNoteValues.
        note_values.put("state_mask", SyncFlags.mergeFlags(isDirtyForApp, 0, 3))
        note_values.put("dirty", isFromDraft)

        // When the values come from a draft, a snapshot is written before any row is changed.
        if (isFromDraft) {
            NoteConflictMerger.writeDraftSnapshot(a, linkedNoteGuid, true)
        }

        var hadReminder = false
        var newDueReminder = false
        var newDoneReminder = false
        // The reminder status is read under the old guid before the guid is rewritten below. After
        // the rename, that lookup would find nothing.
        if (linkedNote.getDeleted() != 0L) {
            // Note was deleted. Get the current reminder status
            val alwaysLoadFlags = BooleanArray(3)
            ReminderUtil.getReminderStatus(a, alwaysLoadFlags, linkedNoteGuid, false)
            hadReminder = alwaysLoadFlags[0]
            newDueReminder = alwaysLoadFlags[1]
            newDoneReminder = alwaysLoadFlags[2]
        } else {
            // Reminder status is needed only for deleted notes or when the guid changed. Otherwise
            // all three flags stay false.
            if (linkedNoteGuid != linkedNote.getGuid()) {
                // The note guid was changed. Get the current reminder status
                val alwaysLoadFlags = BooleanArray(3)
                ReminderUtil.getReminderStatus(a, alwaysLoadFlags, linkedNoteGuid, false)
                hadReminder = alwaysLoadFlags[0]
                newDueReminder = alwaysLoadFlags[1]
                newDoneReminder = alwaysLoadFlags[2]
            }
        }
        // The attribute maps are synced while the rows still carry the old guid. Both functions
        // re-key their own rows when the guid changed.
        updateAppDataMap(a, linkedNoteGuid, linkedNote, linkedNotebookGuid)
        updateClassificationMap(a, linkedNoteGuid, linkedNote, linkedNotebookGuid)

        // Previous notebook of the note, refreshed as well when the note moved
        var oldNbGuid: String? = null
        var crossNotebook = false
        var publicLink = false

        var qr: Cursor? = null
        // The previous notebook and public flag are read before the update overwrites
        // notebook_guid, so a move between notebooks can still be detected.
        try {
            qr = a.getNotebookProvider().query(NoteProviderUris.LinkedNotes.withPath(linkedNoteGuid), arrayOf("notebook_guid", "is_active"), null, null, null)
            if (qr != null && qr.moveToFirst()) {
                oldNbGuid = qr.getString(0)
                crossNotebook = linkedNote.getNotebookGuid() != qr.getString(0)
                publicLink = qr.getInt(1) == 1
            }
        } finally {
            if (qr != null) {
                qr.close()
            }
        }
        // The update is limited to rows of the given linked notebook, so a row with the same guid
        // under another linked notebook is left alone.
        val updateCount = a.getSyncStateProvider().update(Uri.withAppendedPath(NoteProviderUris.LinkedNotes.contentAuthorityUri, linkedNoteGuid), note_values, "linked_notebook_guid =?", arrayOf(linkedNotebookGuid))
        val arePublicNotes = publicLink && !crossNotebook
        val areActiveNotes = updateCount > 0 && linkedNote.isActive
        val arePublicNotesNoLongerExist = publicLink && crossNotebook
        a.getLinkedProvider().updateNotebookState(linkedNote.getNotebookGuid(), true, arePublicNotes, areActiveNotes)

        // When a public note moved to another notebook, the notebook it left is refreshed too,
        // since it may no longer hold that note.
        if (arePublicNotesNoLongerExist) {
            a.getLinkedProvider().updateNotebookState(oldNbGuid, true, true, false)
        }

        // The guid change is recorded before the row is renamed, with the usn of the incoming
        // note.
        if (linkedNoteGuid != linkedNote.getGuid()) {
            addGuidUpdate2(a, linkedNoteGuid, linkedNote.getGuid(), linkedNote.getUpdateSequenceNum())
            updateLinkedNoteGuid(a, linkedNoteGuid, linkedNote)

        }

        val contentChanged = updateNoteContent(context, a, linkedNoteGuid, linkedNote, linkedNotebookGuid)

        updateNoteFromSync(a, session, linkedNoteGuid, linkedNote, linkedNotebookGuid)

        // A reminder that existed before a delete or rename forces an immediate sync and drops the
        // old notification. A new due or done reminder only schedules one.
        if (hadReminder) {
            SyncService.startSync(true)
            NotificationHelper.cancelReminderNotification(a, linkedNoteGuid, linkedNotebookGuid, null)
        } else if (newDueReminder || newDoneReminder) {
            SyncService.scheduleSync(true)
        }

        updateNoteLinkedSync(a, linkedNote)
        // Notification happens only when a broadcaster exists for the note's content class. State
        // 2 means active and 3 means inactive.
        NoteBroadcaster.fromKey(linkedNote.attributes.contentClass)?.onLinkedNoteUpdated(linkedNoteGuid,
                linkedNotebookGuid, linkedNote, if (linkedNote.isActive) 2 else 3,
                DbSchedulers.shouldNotifyNotebook(nb))
        broadcastNoteUpdated(context, linkedNoteGuid, contentChanged)
    }

    /*
     * Writes the note's application data entries to the linked note attribute
     * data and removes entries that are no longer present
     */
    private fun updateAppDataMap(a: AbstractAccount, noteGuid: String,
                                 linkedNote: Note, linkedNotebookGuid: String) {
        val newNoteGuid = linkedNote.getGuid()
        val contentValues = ContentValues().apply { put("guid", newNoteGuid) }

        var newAppDataFullMap: Map<String, String>? = null
        var newAppDataKeys: Set<String>? = null
        try {
            val appData = linkedNote.getAttributes().getApplicationData()
            if (appData != null) {
                // The server sends either the full key and value map or only the key set. With
                // keys only, values cannot be compared, so only removed keys are deleted.
                if (appData.isSetFullMap()) {
                    newAppDataFullMap = appData.getFullMap()
                } else {
                    newAppDataKeys = appData.getKeysOnly()
                }
            }
        } catch (e: Exception) {
            LOG.error("updateNoteAppDataValues()::error" + e, e)
            newAppDataFullMap = null
            newAppDataKeys = null
        }

        var guidUpdated = !newNoteGuid.equals(noteGuid, ignoreCase = true)
        var oldAppDataMap = a.getHelperStore().getAppDataMap(noteGuid, true)
        // With no stored map there are no rows to re-key, so guidUpdated is forced to false.
        if (oldAppDataMap == null) {
            oldAppDataMap = HashMap<String, String>()
            guidUpdated = false
        }

        try {
            // add new keys and values
            if (newAppDataFullMap != null) {
                val newAppDataMapIterator = newAppDataFullMap!!.entries
                // The same ContentValues is reused. Every column for an insert is set again on
                // each pass, so no value leaks from the previous key.
                for (appData in newAppDataMapIterator) {
                    if (!oldAppDataMap.containsKey(appData.key)) {
                        contentValues.put("guid", newNoteGuid)
                        contentValues.put("linked_notebook_guid", linkedNotebookGuid)
                        contentValues.put("key", appData.key)
                        contentValues.put("value", appData.value)
                        contentValues.put("map_type", DataKind.APP_DATA.getValue())
                        a.getSyncStateProvider().insert(NoteProviderUris.LinkedNoteAttrData.contentAuthorityUri,
                                contentValues)
                    }
                }
            }

            // remove any keys that no longer exist and update the values as needed
            val oldAppDataIterator = oldAppDataMap!!.keys.iterator()
            while (oldAppDataIterator.hasNext()) {
                val key = oldAppDataIterator.next()
                if (newAppDataFullMap != null && !newAppDataFullMap!!.containsKey(key) || newAppDataKeys != null && !newAppDataKeys!!.contains(key)) {
                    // key is no longer present
                    a.getNoteProvider().delete(NoteProviderUris.LinkedNoteAttrData.contentAuthorityUri,
                            "key=? AND guid =? AND linked_notebook_guid =? AND map_type=?",
                            arrayOf<String>(key, newNoteGuid, linkedNotebookGuid, DataKind.APP_DATA.getValue()))

                    // Removing through the iterator also drops the key from oldAppDataMap, so the
                    // later log shows only the surviving keys.
                    oldAppDataIterator.remove()
                } else if (newAppDataFullMap != null) {
                    // key is present, update its value
                    contentValues.clear()
                    contentValues.put("guid", newNoteGuid)
                    contentValues.put("value", newAppDataFullMap!![key])
                    // Existing rows are matched by the old guid because the guid re-key below has
                    // not run yet.
                    a.getSyncStateProvider().update(NoteProviderUris.LinkedNoteAttrData.contentAuthorityUri, contentValues,
                            "guid =? AND map_type =? AND key =?", arrayOf<String>(noteGuid, DataKind.APP_DATA.getValue(), key))
                }
            }

            // The re-key runs last, after the inserts, deletes and value updates keyed on the
            // guids above.
            if (guidUpdated) {
                contentValues.clear()
                contentValues.put("guid", newNoteGuid)
                a.getSyncStateProvider().update(NoteProviderUris.LinkedNoteAttrData.contentAuthorityUri, contentValues,
                        "guid=? AND map_type=?", arrayOf<String>(noteGuid, DataKind.APP_DATA.getValue()))
            }
        } catch (e: SQLiteConstraintException) {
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
     * This mirrors updateAppDataMap for classification entries. Values of keys already stored are
     * not updated, only added or removed.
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

        // Unlike app data, a missing or unreadable classification map counts as empty, so every
        // stored classification key is deleted.
        if (newClassificationMap == null) {
            newClassificationMap = HashMap<String, String>()
        }

        var guidUpdated = !newNoteGuid.equals(noteGuid, ignoreCase = true)
        var oldClassificationMap = a.getHelperStore().getClassificationMap(noteGuid, true)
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
                // The ContentValues built above is reused for each insert, with key, value and
                // map_type set again on every pass.
                if (!oldClassificationMap!!.containsKey(key)) {
                    contentValues.put("key", key)
                    contentValues.put("value", `val`)
                    contentValues.put("map_type", DataKind.CLASSIFICATION_DATA.getValue())
                    a.getSyncStateProvider().insert(NoteProviderUris.LinkedNoteAttrData.contentAuthorityUri,
                            contentValues)
                }
            }

            val oldClassIterator = oldClassificationMap!!.keys.iterator()
            while (oldClassIterator.hasNext()) {
                val key = oldClassIterator.next()
                if (!newClassificationMap!!.containsKey(key)) {
                    a.getNoteProvider().delete(NoteProviderUris.LinkedNoteAttrData.contentAuthorityUri,
                            "key=? AND guid =? AND linked_notebook_guid =? AND map_type=?",
                            arrayOf<String>(key, newNoteGuid, linkedNotebookGuid, DataKind.CLASSIFICATION_DATA.getValue()))
                }
            }

            // The guid re-key comes after the inserts and deletes, matching the order in
            // updateAppDataMap.
            if (guidUpdated) {
                contentValues.clear()
                contentValues.put("guid", newNoteGuid)
                a.getSyncStateProvider().update(NoteProviderUris.LinkedNoteAttrData.contentAuthorityUri, contentValues,
                        "guid=? AND map_type=?", arrayOf<String>(noteGuid, DataKind.CLASSIFICATION_DATA.getValue()))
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
}
