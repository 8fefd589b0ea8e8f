package com.evernote.client

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.android.room.entity.attributes.AppAttributesValuesKind
import com.evernote.account.Note
import com.evernote.note.Reminder
import com.evernote.note.composer.draft.EditingSessionManager
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.publicinterface.broadcast.NoteBroadcaster
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.note.merge.NoteConflictMerger
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.FileUtils2
import com.evernote.util.NoteThumbnails
import com.evernote.util.NotificationHelper
import com.evernote.util.ReminderUtil
import java.io.File
import java.util.ArrayList
import java.util.HashMap

object NoteSyncWriter {
    @JvmStatic
    val LOG = TaggedLogger.forClass(NoteSyncWriter::class.java)
    /**
     * The order of NOTE_COLUMNS is relied on by the index reads in updateNotes2.
     */
    private val LINKED_NOTE_COLUMNS = arrayOf("dirty", "content_hash", "content_length", "latitude", "longitude", "cached", "updated", "usn", "linked_notebook_guid", "task_due_date", "task_date", "task_complete_date", "content_class")
    private val NOTE_COLUMNS = arrayOf("dirty", "content_hash", "content_length", "latitude", "longitude", "cached", "updated", "usn", "notebook_guid", "task_due_date", "task_date", "task_complete_date", "content_class")
    @JvmField
    val LOCATION_COLUMNS = arrayOf("city", "state", "country")

    @JvmStatic
    @Throws(Exception::class)
    fun addNotes2(account: AbstractAccount, notes: Collection<Note>, session: BaseSession,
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
            val values = getNoteValues(account, note, false, isBusiness)
            val noteLength: Long = getNoteSize(note, values)
            // The notes row is stored with no size delta and not dirty, because it comes from the
            // server.
            values.put("size_delta", 0)
            values.put("dirty", false)
            sizeDeltas.add(values)
            val attributes = note.attributes
            // A reminder that has an order and a time and is not done marks the timed reminders as
            // changed. A reminder with an order but no time, also not done, marks only the plain
            // reminders.
            if (attributes.isSetReminderOrder && attributes.isSetReminderTime && !attributes.isSetReminderDoneTime) {
                SyncService.setTimedRemindersChanged(true)
            } else if (attributes.isSetReminderOrder && !attributes.isSetReminderDoneTime) {
                SyncService.setRemindersChanged(true)
            }
            // A failure reading application data is logged, and the note is still inserted without
            // it.
            val appData = try {
                note.attributes.applicationData?.takeIf { it.isSetFullMap }
            } catch (ex: Exception) {
                LOG.error("getNoteAppDataValues()::error" + ex, ex)
                null
            }
            if (appData != null) {
                val fullMap = appData.fullMap
                if (fullMap.size != 0) {
                    for ((key, value) in fullMap) {
                        val map = ContentValues(4)
                        map.put("guid", note.guid)
                        map.put("key", key)
                        map.put("value", value)
                        map.put("map_type", AppAttributesValuesKind.APP_DATA.value)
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
                    map.put("map_type", AppAttributesValuesKind.CLASSIFICATION_DATA.value)
                    classificationValues.add(map)
                }
            }
            val tagGuids = note.tagGuids
            if (tagGuids != null && tagGuids.size != 0) {
                val it = tagGuids.iterator()
                while (it.hasNext()) {
                    val values3 = ContentValues(2)
                    values3.put("note_guid", note.guid)
                    values3.put("tag_guid", it.next())
                    tagValues.add(values3)
                }
            }
            collectResourceAppData(session, syncConnection, note.resources, false, attrs, searchValues)
            collectSharedNoteValues(note, sharedNoteValues)
            // Note lengths are summed per notebook. For example, notes of 100 and 250 in one
            // notebook give an entry of 350, which is applied once after the loop.
            val totalDelta = sizeDeltaMap[note.notebookGuid]
            if (totalDelta == null) {
                sizeDeltaMap[note.notebookGuid] = noteLength
            } else {
                sizeDeltaMap[note.notebookGuid] = totalDelta + noteLength
            }
            DeviceHelper.bulkInsert(account, appDataValues, false, NoteProviderUris.NoteAppDataUris.CONTENT_URI)
            DeviceHelper.bulkInsert(account, classificationValues, false, NoteProviderUris.NoteAppDataUris.CONTENT_URI)
            DeviceHelper.bulkInsert(account, tagValues, false, NoteProviderUris.NotesTagsUris.CONTENT_URI)
            DeviceHelper.bulkInsert(account, attrs, false, NoteProviderUris.NoteApplicationDataUris.CONTENT_URI)
            DeviceHelper.bulkInsert(account, searchValues, false, NoteProviderUris.NoteSearchTextsUris.CONTENT_URI)
            DeviceHelper.bulkInsert(account, sizeDeltas, false, NoteProviderUris.Client.NOTES_URI)
            DeviceHelper.bulkInsert(account, sharedNoteValues, false, NoteProviderUris.NoteSharedWithMeRecipientUris.CONTENT_URI)
            // Only active notes that are not deleted add 1 to their notebook's note count.
            if (note.isActive && note.deleted == 0L) {
                account.getLinkedProvider().updateNoteCount(note.notebookGuid, false, true, 1)
            }
            val resources = note.resources
            // One iterator is shared by findMainResource and hasMultipleMimeTypes. Either call can
            // advance it before the other reads it.
            val iterator = resources?.iterator()
            val mime = note.attributes.contentClass
            val mainResource = NoteThumbnails.findMainResource(mime, iterator)
            val mimeType = mainResource?.mimeType
            val value6 = ContentValues()
            value6.put("note_guid", note.guid)
            // The snippet row keeps the note usn only when no main resource mime type was found;
            // otherwise it stores 0.
            value6.put("usn", if (TextUtils.isEmpty(mimeType)) note.updateSequenceNum else 0)
            value6.putNull("snippet")
            value6.put("res_count", resources?.size ?: 0)
            value6.put("has_multiple_mime_types", NoteThumbnails.hasMultipleMimeTypes(iterator))
            value6.put("mime_type", mimeType)
            if (mainResource != null) {
                value6.put("res_guid", mainResource.guid)
                value6.put("bit_mask", mainResource.bitMask)
            } else {
                value6.putNull("res_guid")
                value6.put("bit_mask", 0)
            }
            result.add(value6)
            for (values in result) {
                account.getSyncStateProvider().upsert(values, NoteProviderUris.NoteSnippetsUris.CONTENT_URI, "note_guid")
            }
        }
        // The lists are inserted again after the loop with the flag set to true.
        DeviceHelper.bulkInsert(account, appDataValues, true, NoteProviderUris.NoteAppDataUris.CONTENT_URI)
        DeviceHelper.bulkInsert(account, classificationValues, true, NoteProviderUris.NoteAppDataUris.CONTENT_URI)
        DeviceHelper.bulkInsert(account, tagValues, true, NoteProviderUris.NotesTagsUris.CONTENT_URI)
        DeviceHelper.bulkInsert(account, attrs, true, NoteProviderUris.NoteApplicationDataUris.CONTENT_URI)
        DeviceHelper.bulkInsert(account, searchValues, true, NoteProviderUris.NoteSearchTextsUris.CONTENT_URI)
        DeviceHelper.bulkInsert(account, sizeDeltas, true, NoteProviderUris.Client.NOTES_URI)
        DeviceHelper.bulkInsert(account, sharedNoteValues, true, NoteProviderUris.NoteSharedWithMeRecipientUris.CONTENT_URI)
        val deltaIterator = sizeDeltaMap.entries.iterator()
        while (deltaIterator.hasNext()) {
            val entry = deltaIterator.next()
            account.getLinkedProvider().updateNotebookSize(entry.key, entry.value)
        }
        // Broadcasts go out only after all rows and notebook sizes are written, and only for
        // active notes whose content class has a broadcaster.
        for (note in notes) if (note.isActive) {
            val broadcastReceiver = NoteBroadcaster.forContentClass(note.attributes.contentClass)
            broadcastReceiver?.handleNote(null, note, true)
        }
    }

    /**
     * This is synchronized, so two update batches never interleave their draft locks and merges.
     */
    @JvmStatic
    @Synchronized
    @Throws(Exception::class)
    fun updateNotes2(account: AbstractAccount, notes: Collection<Note>?, session: BaseSession,
                     syncConnection: SyncConnection) {
        // A null collection is ignored; an empty one only logs.
        if (notes == null) {
            return
        }
        LOG.info("updateNotes()::updating notes::" + notes.size, null)
        val addToBulkAdd = ArrayList<Note>()
        val note2 = Evernote.getAppContext()
        // The query is limited to one row, so only the first match for the guid is read.
        val query = Uri.withAppendedPath(NoteProviderUris.BASE_URI, "allnotes")
                .buildUpon().appendQueryParameter("limit", "1").build()
        var cursor: Cursor? = null
        for (loopNote in notes) {
            // once locked is set, the draft lock on lockedGuid is released when this note is done
            var locked = false
            var lockedGuid: String? = null
            try {
                cursor = account.getQueryHelper().query(query, NOTE_COLUMNS, "guid=?", arrayOf(loopNote.guid), null)
                val hasDbNote = cursor != null && cursor.moveToFirst()
                if (!hasDbNote) {
                    // No row has this guid, so the sync error table is searched for a note stored
                    // under another guid. If one is found, its guid and usn are rewritten to the
                    // server guid instead of inserting a duplicate.
                    val dbNote = findNoteGuid(account, loopNote, true, 0, false, null, false, null)
                    if (!TextUtils.isEmpty(dbNote)) {
                        //[case 1,2]matching note found in sync error table
                        val newGuid = loopNote.guid
                        LOG.info("[case 1,2]matching note found in sync error table oldGuid = $dbNote new guid = $newGuid", null)
                        EditingSessionManager.getInstance().lock(dbNote)
                        locked = true
                        lockedGuid = dbNote
                        LOG.info("[case 1,2]uploadNote::got lock", null)
                        updateNoteGuidsAndUsnOnly2(account, dbNote, loopNote)
                        // When the editing session cannot move to the new guid, the note file at
                        // the old path is copied to the new path, but only if it exists.
                        if (!EditingSessionManager.getInstance().updateGuid(loopNote.updateSequenceNum, dbNote, newGuid)) {
                            val newPath = account.getLinkedNoteProvider().getNotePath(newGuid, false, true)
                            val oldPath = account.getLinkedNoteProvider().getNotePath(dbNote, false, false)
                            if (File(oldPath).exists()) FileUtils2.copyFile(File(oldPath), File(newPath))
                        }
                        LOG.info("[case 1,2]clearing the error table", null)
                        SyncService.clearSyncError(account, dbNote, null)
                        continue
                    }
                    // Notes unknown both locally and in the error table are collected and inserted
                    // together once the loop ends.
                    addToBulkAdd.add(loopNote)
                    continue
                }
                val clientGuid = loopNote.guid
                // The row exists, but a pending sync error for the same guid means only the guid
                // and usn are updated and the error is cleared; no content merge happens.
                if (!TextUtils.isEmpty(findNoteGuid(account, loopNote, false, 0, true, clientGuid, false, null))) {
                    //[case 3,4]matching note found in sync error table
                    LOG.info("[case 3,4]matching note found in sync error table guid = $clientGuid", null)
                    EditingSessionManager.getInstance().lock(clientGuid)
                    locked = true
                    lockedGuid = clientGuid
                    LOG.info("case 3,4]uploadNote::got lock", null)
                    updateNoteGuidsAndUsnOnly2(account, null, loopNote)
                    EditingSessionManager.getInstance().updateGuid(loopNote.updateSequenceNum, clientGuid, clientGuid)
                    LOG.info("case 3,4]clearing the error table", null)
                    SyncService.clearSyncError(account, clientGuid, null)
                    continue
                }
                // Column 7 of NOTE_COLUMNS is "usn", so this compares the stored update sequence
                // number with the incoming one. Equal values mean only the resource recognition
                // data is refreshed and the merge is skipped.
                val updateSeq = cursor!!.getInt(7)
                if (updateSeq == loopNote.updateSequenceNum) {
                    //this note is up to date.
                    LOG.info("we already have the latest copy of this note:" + loopNote.guid + "++++++++++++++++++", null)
                    updateNoteResourceRecoData2(account, session, syncConnection, loopNote.guid, loopNote)
                    continue
                }
                val noteGuid = loopNote.guid
                // The indices follow NOTE_COLUMNS: 10 is "task_date", 9 is "task_due_date" and 11
                // is "task_complete_date". The argument order must match the Reminder constructor,
                // so reordering NOTE_COLUMNS changes what is read here.
                val currentReminder = Reminder(cursor.getLong(10),
                        cursor.getLong(9),
                        cursor.getLong(11))
                val newReminder = Reminder(loopNote.attributes)
                // A changed reminder time sets the timed-reminder flag. Only a changed status,
                // with the same time, sets the plain reminder flag.
                val remoteWasDeleted = !currentReminder.hasSameTime(newReminder)
                val reminderTimeCompleted = !currentReminder.hasSameStatus(newReminder)
                if (remoteWasDeleted) SyncService.setTimedRemindersChanged(true) else if (reminderTimeCompleted) SyncService.setRemindersChanged(true)
                LOG.info("... updating note (${loopNote.guid})", null)
                locked = true
                try {
                    EditingSessionManager.getInstance().lock(noteGuid)
                    lockedGuid = noteGuid
                    LOG.info("uploadNote::got lock", null)
                    NoteConflictMerger.mergeNote(account, noteGuid, false, loopNote, session, syncConnection, null, null, null, null)
                } finally {
                    // This runs even if the merge throws, so a reminder whose time or status
                    // changed is always refreshed.
                    if (remoteWasDeleted || reminderTimeCompleted) ReminderUtil.refreshReminder(note2, noteGuid)
                    LOG.info("SyncService::released lock", null)
                }
                // Only a reminder that was already set locally is touched. It is cancelled when
                // the new one is done or has no time, and otherwise rescheduled at the old stored
                // time.
                if (currentReminder.isSet()) {
                    if (remoteWasDeleted && (newReminder.doneTime != null || newReminder.time == null)) {
                        NotificationHelper.cancelReminder(account, noteGuid, null, null)
                    } else {
                        NotificationHelper.scheduleReminder(account, noteGuid, null, currentReminder.time)
                    }
                }
            } finally {
                if (locked) {
                    try {
                        EditingSessionManager.getInstance().unlock(lockedGuid)
                    } catch (e: Exception) {
                        LOG.error("Couldn't release draft lock", e)
                    }
                }
                // The cursor is reassigned on every pass, so it is closed here, including on the
                // continue paths.
                cursor?.close()
            }
        }
        if (addToBulkAdd.size > 0) {
            // Notes added from this path are always passed isBusiness = true.
            addNotes2(account, addToBulkAdd, session, syncConnection, true)
        }
    }
}
