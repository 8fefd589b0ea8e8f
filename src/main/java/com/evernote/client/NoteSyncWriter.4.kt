package com.evernote.client

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import android.text.TextUtils
import com.evernote.android.room.types.note.DataKind
import com.evernote.database.type.RemoteNotebook
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.publicinterface.broadcast.NoteBroadcaster
import com.evernote.search.SearchIndex
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.render.DbSchedulers
import com.evernote.sync.flags.SyncFlags
import com.evernote.note.merge.NoteConflictMerger
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.AppDataKeyUtil
import com.evernote.util.NoteThumbnails
import com.evernote.util.NotificationHelper
import com.evernote.util.ReminderUtil

// Writes synced notes, linked resources and their attribute data to the local providers.
class NoteSyncWriter {

    companion object {
        @JvmField
        protected val LOG = TaggedLogger.forClass(NoteSyncWriter::class.java)

        @JvmStatic
        @Throws(com.evernote.edam.error.AppFeedbackInfo::class, com.evernote.thrift.TException::class, com.evernote.edam.error.ContentDecodeException::class, com.evernote.edam.error.EdamNotFoundException::class)
        fun updateLinkedResource2(account: AbstractAccount, baseSession: BaseSession, guid: String, linkedNotebookGuid: String, resource: com.evernote.y.h.x0) {
            // Skips the write when the stored row already has this resource's usn and dirty is 0.
            // Any query failure returns without updating, while a non-Exception Throwable is
            // rethrown after the cursor is closed.
            var cursor: Cursor? = null
            var upToDate = false
            try {
                cursor = account.notebookProvider.query(Uri.withAppendedPath(NoteProviderUris.LinkedResources.CONTENT_URI, guid), arrayOf("usn", "dirty"), null, null, null)
                if (cursor != null && cursor.moveToFirst() && resource.getUpdateSequenceNum() == cursor.getInt(0) && cursor.getInt(1) == 0) {
                    upToDate = true
                    LOG.debug("updateLinkedResource()::we already have the latest usn & non dirty for this res", null as Throwable?)
                }
            } catch (e: Exception) {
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
            val values = buildLinkedResourceValues(resource)
            values.put("dirty", false)
            try {
                // If the update fails and a row already exists under the resource's new guid, the
                // same values are written to that row instead. Otherwise the original SQLException
                // is rethrown, and app data is not updated on either fallback path.
                account.syncStateProvider.update(Uri.withAppendedPath(NoteProviderUris.LinkedResources.CONTENT_URI, guid), values, "linked_notebook_guid =?", arrayOf(linkedNotebookGuid))
                updateResourceAppData(account, guid, resource, linkedNotebookGuid, baseSession)
            } catch (e: SQLException) {
                val newGuid = resource.getGuid()
                LOG.error("Unable to update linked resource (" + guid + ") with new guid (" + newGuid + ")", e)
                val existingCursor = account.notebookProvider.query(NoteProviderUris.LinkedResources.CONTENT_URI, arrayOf("guid"), "guid=?", arrayOf(newGuid), null)
                try {
                    if (existingCursor == null || existingCursor.count <= 0) {
                        throw e
                    }
                    LOG.error("Linked resource with guid ($newGuid) already exists, update it instead", null as Throwable?)
                    account.syncStateProvider.update(Uri.withAppendedPath(NoteProviderUris.LinkedResources.CONTENT_URI, newGuid), values, null, null)
                } finally {
                    existingCursor?.close()
                }
            }
        }

        @Throws(com.evernote.thrift.TException::class, com.evernote.edam.error.AppFeedbackInfo::class, com.evernote.edam.error.ContentDecodeException::class, com.evernote.edam.error.EdamNotFoundException::class)
        private fun updateResourceAppData(account: AbstractAccount, oldGuid: String, resource: com.evernote.y.h.x0, linkedNotebookGuid: String, baseSession: BaseSession) {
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
            // When no app data keys are stored for oldGuid, guidChanged is forced to false, so
            // there are no rows to re-key.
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
            for (key in oldKeys) {
                fetchValues = fetchValues or AppDataKeyUtil.requiresValue(key)
            }
            for (key in newKeys) {
                fetchValues = fetchValues or AppDataKeyUtil.requiresValue(key)
            }
            try {
                // Rows are re-keyed to the new guid first, so the inserts, deletes and updates
                // below, which all match on the new guid, find them.
                if (guidChanged) {
                    contentValues.clear()
                    contentValues.put("guid", guid)
                    account.syncStateProvider.update(NoteProviderUris.LinkedResourceAppData.CONTENT_URI, contentValues, "guid=?", arrayOf(oldGuid))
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
                                contentValues.put("value", (connection.getClient() as com.evernote.y.f.d0).Q(baseSession.getAuthenticationToken(), guid, key))
                            } finally {
                                connection.release()
                            }
                        }
                        account.syncStateProvider.insert(NoteProviderUris.LinkedResourceAppData.CONTENT_URI, contentValues)
                    }
                }
                // Kept keys are refreshed only when fetchValues is set. Otherwise their stored
                // value is left as is.
                for (key in oldKeys) {
                    if (!newKeys.contains(key)) {
                        account.noteProvider.delete(NoteProviderUris.LinkedResourceAppData.CONTENT_URI, "key=? AND guid =? AND linked_notebook_guid =?", arrayOf(key, guid, linkedNotebookGuid))
                    } else if (fetchValues) {
                        contentValues.clear()
                        val connection = baseSession.getSyncConnection()
                        try {
                            contentValues.put("value", (connection.getClient() as com.evernote.y.f.d0).Q(baseSession.getAuthenticationToken(), guid, key))
                        } finally {
                            connection.release()
                        }
                        account.syncStateProvider.update(NoteProviderUris.LinkedResourceAppData.CONTENT_URI, contentValues, "key =? AND guid =? AND linked_notebook_guid =?", arrayOf(key, guid, linkedNotebookGuid))
                    }
                }
            } catch (e: SQLiteConstraintException) {
                LOG.warn("Failed to update res app data for:" + resource.getGuid() + " old appdata keys:" + oldKeys + " new appdata keys: " + newKeys, e)
                throw e
            }
        }

        @JvmStatic
        @Throws(Exception::class)
        fun updateNote2(context: Context, account: AbstractAccount, oldGuid: String, note: com.evernote.y.h.y, metadataOnly: Boolean, fullSync: Boolean, updatedFromServer: Boolean, baseSession: BaseSession, syncConnection: SyncConnection, change: Int, isDraft: Boolean) {
            LOG.debug("updateNote()::updating notes::" + note.getGuid() + "::updatedFromServer=" + updatedFromServer, null as Throwable?)
            val values = buildNoteValues(account, note, metadataOnly, fullSync)
            // state_mask is built from change through mergeFlags with arguments 0 and 3.
            values.put("state_mask", SyncFlags.mergeFlags(change, 0, 3))
            if (isDraft) {
                NoteConflictMerger.writeDraftSnapshot(account, oldGuid, false)
            }
            values.put("dirty", isDraft)
            // size_delta is reset to 0 after the note size is computed. The notebook size moves by
            // the difference from the stored size, unless getNoteSize returns -1, which skips that
            // adjustment.
            val noteSize = computeNoteSize(note, values)
            values.put("size_delta", 0)
            val oldSize = account.helperStore.getNoteSize(oldGuid)
            if (oldSize != -1L) {
                account.linkedProvider.adjustNotebookSize(note.getNotebookGuid(), noteSize - oldSize)
            }
            var isReminder = false
            var isReminderDeletedOrExpired = false
            var isReminderDone = false
            var titleChanged = false
            // Reminder state is read before the row is overwritten. It is read for deleted notes
            // and for guid changes, and for other notes only a title change on a set reminder is
            // checked.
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
                // The old notebook and active flag are read before the update below replaces them.
                cursor = account.notebookProvider.query(NoteProviderUris.Notes.withPath(oldGuid), arrayOf("notebook_guid", "is_active"), null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    oldNotebookGuid = cursor.getString(0)
                    notebookChanged = !note.getNotebookGuid().equals(cursor.getString(0))
                    wasActive = cursor.getInt(1) == 1
                }
            } finally {
                cursor?.close()
            }
            val updatedRows = account.syncStateProvider.update(Uri.withAppendedPath(NoteProviderUris.Notes.BASE_URI, oldGuid), values, null, null)
            val stayedInNotebook = wasActive && !notebookChanged
            // The note counts as active now only if the update touched a row. If oldGuid had no
            // row, the new notebook gets no active count.
            val isNowActive = updatedRows > 0 && note.isActive()
            val movedFromNotebook = wasActive && notebookChanged
            account.linkedProvider.updateNotebookCounts(note.getNotebookGuid(), false, stayedInNotebook, isNowActive)
            if (movedFromNotebook) {
                account.linkedProvider.updateNotebookCounts(oldNotebookGuid, false, true, false)
            }
            // When the notebook changes, the whole note size moves between notebooks. This is on
            // top of the size-difference adjustment above, which was applied to the new notebook.
            if (notebookChanged) {
                account.linkedProvider.adjustNotebookSize(oldNotebookGuid, -noteSize)
                account.linkedProvider.adjustNotebookSize(note.getNotebookGuid(), noteSize)
            }
            // App data and classifications run before the guid migration. Both look rows up by
            // oldGuid and write the new guid themselves.
            updateNoteAppData(account, oldGuid, note)
            updateNoteClassifications(account, oldGuid, note)
            if (oldGuid != note.getGuid()) {
                addGuidUpdate2(account, oldGuid, note.getGuid(), note.getUpdateSequenceNum())
                SearchIndex.removeNoteIndexEntries(account, oldGuid, note.getGuid())
            }
            val updateNoteTags = updateNoteTags(account, oldGuid, note)
            updateNoteResources2(account, baseSession, syncConnection, oldGuid, note, false)
            // migrateNoteGuid runs after tags and resources have been written under oldGuid, and
            // before refreshNote reads the note by its new guid.
            if (oldGuid != note.getGuid()) {
                migrateNoteGuid(account, oldGuid, note)
            }
            refreshNote(account, note.getGuid())
            if (metadataOnly) {
                // The search index is marked against oldGuid even after a guid change.
                // Metadata-only syncs skip the "enml" index.
                SearchIndex.markDirty(account, oldGuid, "meta", null as String?)
            } else {
                SearchIndex.markDirty(account, oldGuid, "enml", null as String?)
                SearchIndex.markDirty(account, oldGuid, "meta", null as String?)
            }
            // Reminder handling has a priority order: an active reminder has its notification
            // cancelled, a deleted/expired or done one dirties reminders, and a title change
            // counts only when neither of those applies.
            if (isReminder) {
                SyncService.setReminderNotificationsDirty(true)
                NotificationHelper.cancelReminderNotification(account, oldGuid, null as String?, null as String?)
            } else if (isReminderDeletedOrExpired || isReminderDone) {
                SyncService.setRemindersDirty(true)
            } else {
                if (titleChanged) {
                    SyncService.setRemindersDirty(true)
                }
            }
            updateNoteExtras(account, note)
            if (updatedFromServer) {
                // Listeners get 2 for an active note and 3 otherwise. Broadcasts go out only for
                // updates that came from the server.
                val fromKey = NoteBroadcaster.fromKey(note.getAttributes().getContentClass())
                if (fromKey != null) {
                    fromKey.onLinkedNoteUpdated(oldGuid, null, note, if (note.isActive()) 2 else 3, true)
                }
                broadcastNoteUpdated(context, oldGuid, updateNoteTags)
            }
        }

        @JvmStatic
        @Throws(com.evernote.edam.error.AppFeedbackInfo::class, com.evernote.thrift.TException::class, com.evernote.edam.error.ContentDecodeException::class, com.evernote.edam.error.EdamNotFoundException::class)
        private fun updateNoteAppData(account: AbstractAccount, oldGuid: String, note: com.evernote.y.h.y) {
            var fullMap: Map<String, String>? = null
            var keysOnly: Set<String>? = null
            LOG.debug("updateNoteAppDataValues()", null as Throwable?)
            val guid = note.getGuid()
            val contentValues = ContentValues()
            try {
                val applicationData = note.getAttributes().getApplicationData()
                if (applicationData != null) {
                    // When the full map is set, keysOnly stays null. The delete test below then
                    // uses only fullMap, and keysOnly is used only when no full map is present.
                    if (applicationData.isSetFullMap()) {
                        fullMap = applicationData.getFullMap()
                    } else {
                        keysOnly = applicationData.getKeysOnly()
                    }
                }
            } catch (e: Exception) {
                LOG.error("updateNoteAppDataValues()::error" + e, e)
                // On a read error both fullMap and keysOnly are null, so nothing is inserted,
                // deleted or updated. At most a guid change is applied.
                keysOnly = null
            }
            val appDataValues = account.helperStore.getAppDataValues(oldGuid, false)
            var guidChanged = !guid.equals(oldGuid, ignoreCase = true)
            if (appDataValues == null) {
                guidChanged = false
            }
            val existing: MutableMap<String, String> = appDataValues ?: HashMap()
            try {
                if (fullMap != null) {
                    for (entry in fullMap.entries) {
                        if (!existing.containsKey(entry.key)) {
                            contentValues.clear()
                            contentValues.put("guid", guid)
                            contentValues.put("key", entry.key)
                            contentValues.put("value", entry.value)
                            contentValues.put("map_type", DataKind.APP_DATA.value)
                            account.syncStateProvider.insert(NoteProviderUris.NoteAttrData.CONTENT_URI, contentValues)
                        }
                    }
                }
                for (key in existing.keys) {
                    // Keys missing from whichever new set is present are deleted. The delete
                    // matches on the new guid, so for a changed guid it targets rows not yet
                    // re-keyed.
                    if (fullMap != null && !fullMap.containsKey(key) || keysOnly != null && !keysOnly.contains(key)) {
                        account.noteProvider.delete(NoteProviderUris.NoteAttrData.CONTENT_URI, "key=? AND guid =? AND map_type=?", arrayOf(key, guid, DataKind.APP_DATA.value))
                        continue
                    }
                    if (fullMap != null) {
                        contentValues.clear()
                        contentValues.put("guid", guid)
                        contentValues.put("value", fullMap[key])
                        // Existing values are updated by oldGuid before the bulk guid re-key that
                        // follows.
                        account.syncStateProvider.update(NoteProviderUris.NoteAttrData.CONTENT_URI, contentValues, "guid =? AND map_type =? AND key =?", arrayOf(oldGuid, DataKind.APP_DATA.value, key))
                    }
                }
                if (guidChanged) {
                    contentValues.clear()
                    contentValues.put("guid", guid)
                    account.syncStateProvider.update(NoteProviderUris.NoteAttrData.CONTENT_URI, contentValues, "guid=? AND map_type=?", arrayOf(oldGuid, DataKind.APP_DATA.value))
                }
            } catch (e: SQLiteConstraintException) {
                LOG.warn("Failed to update appdata for note:" + note.getGuid() + " old keys:" + existing + " new keys: " + fullMap, e)
                throw e
            }
        }

        @JvmStatic
        private fun updateNoteClassifications(account: AbstractAccount, oldGuid: String, note: com.evernote.y.h.y) {
            val guid = note.getGuid()
            val contentValues = ContentValues()
            contentValues.put("guid", guid)
            var classifications: Map<String, String>? = null
            try {
                classifications = note.getAttributes().getClassifications()
            } catch (e: Exception) {
                LOG.error("updateNoteAttributesClassificationDataValues()::error" + e, e)
            }
            val storedClassifications = account.helperStore.getClassificationValues(oldGuid, false)
            var guidChanged = !guid.equals(oldGuid, ignoreCase = true)
            val newValues: Map<String, String> = classifications ?: HashMap()
            if (storedClassifications == null) {
                guidChanged = false
            }
            val oldValues: MutableMap<String, String> = storedClassifications ?: HashMap()
            try {
                // contentValues already holds the guid and is not cleared between keys. Each
                // insert overwrites key, value and map_type.
                for (key in newValues.keys) {
                    if (!oldValues.containsKey(key)) {
                        val value = newValues[key]
                        contentValues.put("key", key)
                        contentValues.put("value", value)
                        contentValues.put("map_type", DataKind.CLASSIFICATION_DATA.value)
                        account.syncStateProvider.insert(NoteProviderUris.NoteAttrData.CONTENT_URI, contentValues)
                    }
                }
                val iterator = oldValues.keys.iterator()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    if (!newValues.containsKey(key)) {
                        account.noteProvider.delete(NoteProviderUris.NoteAttrData.CONTENT_URI, "key=? AND guid =? AND map_type=?", arrayOf(key, guid, DataKind.CLASSIFICATION_DATA.value))
                    }
                }
                if (guidChanged) {
                    contentValues.clear()
                    contentValues.put("guid", guid)
                    account.syncStateProvider.update(NoteProviderUris.NoteAttrData.CONTENT_URI, contentValues, "guid=? AND map_type=?", arrayOf(oldGuid, DataKind.CLASSIFICATION_DATA.value))
                }
            } catch (e: SQLiteConstraintException) {
                // The log text says "tags", but these are classification values.
                LOG.warn("Failed to update tags for note:" + note.getGuid() + " old tags:" + oldValues + " new tags: " + newValues, e)
                throw e
            }
        }

        @JvmStatic
        @Throws(Exception::class)
        fun addBusinessNotes2(account: AbstractAccount, collection: MutableCollection<com.evernote.y.h.y>, map: MutableMap<String, RemoteNotebook>, linkedNotebookClient: LinkedNotebookClient?, z: Boolean) {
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
                if (remoteNotebook == null) {
                    // A missing RemoteNotebook entry is not an error. The note is stored under its
                    // own notebook guid.
                    LOG.debug("addBusinessNotes()::no RemoteNotebook entry for " + note.getNotebookGuid() + " Inserting with pre-determined remote notebook guid.", null as Throwable?)
                    notebookGuid = note.getNotebookGuid()
                } else {
                    notebookGuid = remoteNotebook.guid
                }
                collectNoteValues(account, note, notebookGuid, linkedNotebookClient, noteValues, attrDataValues, extraValues, tagValues, resourceValues, resourceAppDataValues, sharedNoteValues, z)
                DeviceHelper.insertBatch(account, tagValues, false, NoteProviderUris.LinkedNoteTags.CONTENT_URI)
                DeviceHelper.insertBatch(account, resourceValues, false, NoteProviderUris.LinkedResources.CONTENT_URI)
                val insertedNotes = DeviceHelper.insertBatch(account, noteValues, false, NoteProviderUris.LinkedNotes.CONTENT_URI)
                if (note.isActive() && note.getDeleted() == 0L) {
                    // Counts are keyed by the note's own notebook guid, not by the RemoteNotebook
                    // guid used for the row, so the two can differ when the map has an entry.
                    val count = activeNoteCounts[note.getNotebookGuid()] ?: 0
                    activeNoteCounts[note.getNotebookGuid()] = count + 1
                }
                // The per-notebook active counts are applied and cleared only when this
                // insertBatch reports inserted rows. Counts from notes still sitting in the buffer
                // carry over to the next flush or to the final flush after the loop.
                if (insertedNotes > 0 && !activeNoteCounts.isEmpty()) {
                    for ((guid, count) in activeNoteCounts) {
                        account.linkedProvider.addNotebookNoteCount(guid, true, true, count)
                    }
                    activeNoteCounts.clear()
                }
                DeviceHelper.insertBatch(account, attrDataValues, false, NoteProviderUris.LinkedNoteAttrData.CONTENT_URI)
                DeviceHelper.insertBatch(account, resourceAppDataValues, false, NoteProviderUris.LinkedResourceAppData.CONTENT_URI)
                DeviceHelper.insertBatch(account, sharedNoteValues, false, NoteProviderUris.SharedNotes.CONTENT_URI)
                val resources = note.getResources()
                val resourceIterator = resources?.iterator()
                // Per note, insertBatch is called with false and the loop ends with true for every
                // list, so the false calls presumably flush only once a batch fills up and the
                // true calls write whatever remains. Note rows and count bumps stay paired this
                // way: a count is applied only after a flush has actually inserted note rows.
                val contentClass = note.getAttributes().getContentClass()
                // Return value unused.
                note.getGuid()
                // The same iterator is passed to selectThumbnailCandidate and then to
                // hasMixedMimeTypes. If the first call advances it, the second sees only the
                // resources that are left.
                val thumbnailCandidate = NoteThumbnails.selectThumbnailCandidate(contentClass, resourceIterator)
                val mimeType = thumbnailCandidate?.mimeType
                val contentValues = ContentValues()
                contentValues.put("note_guid", note.getGuid())
                // The snippet usn is the note's usn only when no thumbnail mime type was chosen,
                // and 0 when there is one, so those two cases are stored differently.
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
                DeviceHelper.insertBatch(account, snippetValues, false, NoteProviderUris.Snippets.CONTENT_URI)
            }
            DeviceHelper.insertBatch(account, tagValues, true, NoteProviderUris.LinkedNoteTags.CONTENT_URI)
            DeviceHelper.insertBatch(account, resourceValues, true, NoteProviderUris.LinkedResources.CONTENT_URI)
            if (DeviceHelper.insertBatch(account, noteValues, true, NoteProviderUris.LinkedNotes.CONTENT_URI) > 0 && !activeNoteCounts.isEmpty()) {
                for ((guid, count) in activeNoteCounts) {
                    account.linkedProvider.addNotebookNoteCount(guid, true, true, count)
                }
                activeNoteCounts.clear()
            }
            DeviceHelper.insertBatch(account, attrDataValues, true, NoteProviderUris.LinkedNoteAttrData.CONTENT_URI)
            DeviceHelper.insertBatch(account, resourceAppDataValues, true, NoteProviderUris.LinkedResourceAppData.CONTENT_URI)
            DeviceHelper.insertBatch(account, snippetValues, true, NoteProviderUris.Snippets.CONTENT_URI)
            DeviceHelper.insertBatch(account, sharedNoteValues, true, NoteProviderUris.SharedNotes.CONTENT_URI)
            // Listeners are notified only after every batch has been flushed, so the rows for all
            // notes exist by the time onNoteUpdated runs. A note with no RemoteNotebook entry is
            // reported with permitted = false.
            for (note in collection) {
                val remoteNotebook = map[note.getNotebookGuid()]
                val notebookGuid: String
                val permitted: Boolean
                if (remoteNotebook == null) {
                    notebookGuid = note.getNotebookGuid()
                    permitted = false
                } else {
                    notebookGuid = remoteNotebook.guid
                    permitted = DbSchedulers.isAllowed(DbSchedulers.parsePermissions(remoteNotebook.permissions))
                }
                if (note.isActive()) {
                    val fromKey = NoteBroadcaster.fromKey(note.getAttributes().getContentClass())
                    if (fromKey != null) {
                        fromKey.onNoteUpdated(notebookGuid, note, permitted)
                    }
                }
            }
        }
    }
}
