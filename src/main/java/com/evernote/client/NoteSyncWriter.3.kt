package com.evernote.client

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import android.text.TextUtils
import com.evernote.android.room.entity.types.MapType
import com.evernote.account.Note
import com.evernote.account.NoteResource
import com.evernote.account.Notebook
import com.evernote.database.type.Resource
import com.evernote.note.Reminder
import com.evernote.note.composer.draft.EditingSessionManager
import com.evernote.provider.ProviderUtils
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.publicinterface.broadcast.NoteBroadcaster
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.shared.util.HexUtils
import com.evernote.shared.util.NotebookUtil
import com.evernote.note.merge.NoteConflictMerger
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.helper.NotePermissions
import com.evernote.util.FileUtils2
import com.evernote.util.NoteThumbnails
import com.evernote.util.NotificationHelper
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

open class NoteSyncWriter {
    companion object {
        protected val LOG = TaggedLogger.forClass(NoteSyncWriter::class.java)

        private val LINKED_NOTE_COLUMNS = arrayOf(
            "dirty", "content_hash", "content_length", "latitude", "longitude", "cached",
            "updated", "usn", "linked_notebook_guid", "task_due_date", "task_date", "task_complete_date",
            "content_class"
        )
        @JvmField
        val ADDRESS_FIELDS = arrayOf("city", "state", "country")

        @JvmStatic
        fun updateLinkedNoteGuidsAndUsnOnly(account: AbstractAccount, passedGuid: String?, sharedNotebookGuid: String?, note: Note) {
            val guid = note.guid
            LOG.debug("updateLinkedNoteGuidsAndUsnOnly()::updating notes::$guid passed guid =$passedGuid", null)
            val notesValues = ContentValues()
            // The guid columns are rewritten only when a previous guid is given; a null or empty
            // passedGuid leaves guids alone, and only usn values are updated.
            if (!TextUtils.isEmpty(passedGuid)) {
                notesValues.put("guid", guid)
            }
            notesValues.put("usn", note.updateSequenceNum)

            // The row is addressed by the old guid when one is given, because at this point the
            // stored row still holds that guid.
            account.syncStateProvider.update(Uri.withAppendedPath(NoteProviderUris.LinkedNotes.CONTENT_URI, passedGuid ?: note.guid), notesValues,
                    "linked_notebook_guid =?", arrayOf(sharedNotebookGuid))
            if (!TextUtils.isEmpty(passedGuid)) {
                notesValues.clear()
                notesValues.put("guid", guid)
                account.syncStateProvider.update(NoteProviderUris.LinkedNoteAttrData.CONTENT_URI, notesValues, "guid=? AND map_type=?",
                        arrayOf(passedGuid, MapType.APP_DATA.getValue()))
                notesValues.clear()
                notesValues.put("guid", guid)
                account.syncStateProvider.update(NoteProviderUris.LinkedNoteAttrData.CONTENT_URI, notesValues, "guid=? AND map_type=?",
                        arrayOf(passedGuid, MapType.CLASSIFICATION_DATA.getValue()))
                // Records the mapping from the old guid to the new one along with the new usn.
                addGuidUpdate2(account, passedGuid, note.guid, note.updateSequenceNum)
                notesValues.clear()
                notesValues.put("note_guid", guid)
                account.syncStateProvider.update(NoteProviderUris.LinkedNoteTags.CONTENT_URI, notesValues, "note_guid=?", arrayOf(passedGuid))

                updateLinkedNoteAttributes(account, passedGuid, note)
            }
            if (!TextUtils.isEmpty(passedGuid)) {
                notesValues.clear()
                notesValues.put("note_guid", note.guid)
                account.syncStateProvider.update(NoteProviderUris.LinkedResources.CONTENT_URI, notesValues, "note_guid=?", arrayOf(passedGuid))
            }
            notesValues.clear()
            if (!TextUtils.isEmpty(passedGuid)) {
                notesValues.put("note_guid", note.guid)
            }
            notesValues.put("usn", note.updateSequenceNum)
            // Snippet rows are matched on the old guid, so this update has to run before anything
            // else that rekeys them.
            account.syncStateProvider.update(NoteProviderUris.Snippets.CONTENT_URI, notesValues, "note_guid=?", arrayOf(passedGuid ?: note.guid))

            val cls = NoteBroadcaster.fromKey(note.attributes.contentClass)
            if (cls != null) {
                val notebook = NotePermissions.getNotebookRestrictions(account, sharedNotebookGuid).notebook as Notebook?
                cls.onLinkedNoteUpdated(passedGuid ?: note.guid, sharedNotebookGuid, note,
                    if (!note.isActive) 3 else 2,
                    NotebookUtil.isBusinessNotebook(notebook))
            }
        }

        private fun updateLinkedResourcesByHash(account: AbstractAccount, noteStoreClient: BaseSession, passedGuid: String?, note: Note,
                                                sharedNotebookGuid: String?) {
            val gonnaBeLinkedRsrcs = note.resources
            // Existing resources are keyed by the hex form of their body hash, so a resource whose
            // guid changed on the server is still matched by its content.
            val existingLinkedRsrcs = getResourcesByHash(account, passedGuid, true, false)
            // A note with no resources changes nothing here; stored resources are never removed in
            // this path.
            if (gonnaBeLinkedRsrcs == null) {
                return
            }
            for (rsrc in gonnaBeLinkedRsrcs) {
                val rsrcHash = HexUtils.hexOf(rsrc.data.bodyHash)
                if (existingLinkedRsrcs.containsKey(rsrcHash)) {
                    updateLinkedResource2(account, noteStoreClient, existingLinkedRsrcs[rsrcHash]!!.guid, sharedNotebookGuid, rsrc)
                }
            }
        }

        private fun updateLinkedNoteResources(account: AbstractAccount, noteStoreClient: BaseSession, passedGuid: String?, note: Note,
                                              sharedNotebookGuid: String) {
            val allLinkedResources: List<NoteResource> = note.resources ?: ArrayList()
            // This map is modified in place. Matched entries are removed, so only stale resources
            // are left when the loop ends.
            val existingLinkedRsrcs = getResourcesByHash(account, passedGuid, true, false) as HashMap<String, Resource>
            var hasLinkedChanges = false
            var haveGuidChanges = false
            val linkedMimeTypes = HashMap<String, Boolean>()

            // insert new resources and update the ones already stored
            allLinkedResources.forEach { LinkedRsrc ->
                linkedMimeTypes[LinkedRsrc.mime] = true
                val rsrcHash = HexUtils.hexOf(LinkedRsrc.data.bodyHash)
                if (existingLinkedRsrcs.containsKey(rsrcHash)) {
                    // already in the db
                    val existingRsrcGuid = existingLinkedRsrcs[rsrcHash]!!.guid
                    updateLinkedResource2(account, noteStoreClient, existingRsrcGuid, sharedNotebookGuid, LinkedRsrc)
                    // Resources that match by hash but not by guid get a guid-update record, and
                    // the snippet's res_guid is refreshed further down.
                    if (existingRsrcGuid != LinkedRsrc.guid) {
                        addGuidUpdate2(account, existingRsrcGuid, LinkedRsrc.guid, LinkedRsrc.updateSequenceNum)
                        LOG.debug("updateLinkedNoteResources()::resource guidswap: " + existingRsrcGuid
                                + " -> " + LinkedRsrc.guid, null)
                        haveGuidChanges = true
                    }
                    existingLinkedRsrcs.remove(rsrcHash)
                } else {
                    // not in the db yet, so add it
                    val linkedResourceList = ArrayList<NoteResource>(1)
                    linkedResourceList.add(LinkedRsrc)
                    val resolverOperations = ArrayList<ContentValues>(1)
                    val appDataResolverOperations = ArrayList<ContentValues>()
                    collectResourceValues(noteStoreClient, linkedResourceList, false, sharedNotebookGuid, resolverOperations,
                            appDataResolverOperations)
                    DeviceHelper.bulkInsert(account, appDataResolverOperations, true, NoteProviderUris.LinkedResourceAppData.CONTENT_URI)
                    DeviceHelper.bulkInsert(account, resolverOperations, true, NoteProviderUris.LinkedResources.CONTENT_URI)
                    hasLinkedChanges = true
                }
            }
            // remove any unused resources
            for (rsrc in existingLinkedRsrcs.values) {
                // Resources with usn 0 are kept, which spares rows that have never been synced.
                if (rsrc.usn != 0) {
                    val contentUri = Uri.withAppendedPath(NoteProviderUris.LinkedResources.CONTENT_URI, rsrc.guid)
                    account.noteProvider.delete(contentUri, null, null)
                    account.noteProvider.delete(NoteProviderUris.LinkedResourceAppData.CONTENT_URI, "guid=?", arrayOf(rsrc.guid))
                    hasLinkedChanges = true
                }
            }

            var noteThumbMime: String? = null

            // check/update thumbnail data
            val strategy = NoteThumbnails.selectThumbnailCandidate(note.attributes.contentClass, allLinkedResources.iterator())
            if (strategy != null) {
                noteThumbMime = strategy.mimeType
            }

            val presentation: ContentValues?
            if (hasLinkedChanges) {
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
                val thumbUsn = NoteThumbnails.getThumbnailUsn(account, passedGuid)
                // A usn of -1 from getThumbnailUsn means there is no thumbnail row yet, so a
                // complete snippet is built.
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
                    presentation = ContentValues()
                    presentation.put("note_guid", note.guid)
                    // A video thumbnail is moved to the new guid; any other image thumbnail is
                    // deleted so that it gets regenerated.
                    if (TextUtils.isEmpty(noteThumbMime)) {
                        presentation.put("usn", note.updateSequenceNum)
                    } else if (noteThumbMime!!.startsWith("video/")) {
                        presentation.put("usn", note.updateSequenceNum)
                        ProviderUtils.moveThumbnailData2(passedGuid, note.guid, true, account)
                    } else {
                        ProviderUtils.deleteThumbnail(passedGuid, true, account)
                    }
                }

                // When a guid swap happened but the resource set did not change, res_guid has to
                // point at the candidate's new guid.
                if (haveGuidChanges) {
                    if (strategy != null) {
                        presentation?.put("res_guid", strategy.guid)
                        presentation?.put("bit_mask", strategy.postItFlag)
                    }
                }
            }

            if (presentation != null) {
                // When no snippet row matched, the values are inserted as a new row instead.
                val rc = account.syncStateProvider.update(NoteProviderUris.Snippets.CONTENT_URI, presentation, "note_guid=?", arrayOf(passedGuid))
                if (rc == 0) {
                    account.syncStateProvider.insert(NoteProviderUris.Snippets.CONTENT_URI, presentation)
                }
            }
        }

        private fun updateNoteTagsLinked(context: Context?, account: AbstractAccount, passedGuid: String?, note: Note,
                                         linkedNotebookGuid: String): Boolean {
            val guid = note.guid
            val values = ContentValues()
            values.put("note_guid", guid)
            values.put("linked_notebook_guid", linkedNotebookGuid)

            val newNoteTagGuids: List<String> = note.tagGuids ?: emptyList()
            // A guid change is assumed only when stored tag rows exist under the passed guid; when
            // there are none, guidChanged is cleared.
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
                    if (!oldNoteTagGuids.contains(tagGuid)) {
                        // The values object is reused, so each insert overwrites tag_guid while
                        // note_guid and linked_notebook_guid stay the same.
                        values.put("tag_guid", tagGuid)
                        account.syncStateProvider.insert(NoteProviderUris.LinkedNoteTags.CONTENT_URI, values)
                        tagsChanged = true
                    }
                }

                var tagGuidsToLocalNamesMap: Map<String, String>? = null
                var linkedNotebookIsMine = false
                var tagsToRemoveInLinked = false

                // remove tags from the tag relationship table
                for (tagGuid in oldNoteTagGuids) {
                    if (!newNoteTagGuids.contains(tagGuid)) {
                        if (!account.tagProvider.isLinkedTag(tagGuid, true)) {
                            // not a linked tag, so just drop the relationship
                            account.getNoteProvider().delete(NoteProviderUris.LinkedNoteTags.CONTENT_URI,
                                    "tag_guid=? AND note_guid =?", arrayOf(tagGuid, passedGuid))
                        } else {
                            // The name map is built lazily, only once the first linked tag is
                            // removed.
                            if (tagGuidsToLocalNamesMap == null) {
                                // This compares the notebook's usn with the session's userId, and
                                // linkedNotebookIsMine is set from that comparison.
                                if (account.linkedProvider.findLinkedNotebook(linkedNotebookGuid)!!.usn == account.sessionInfo.userId) {
                                    linkedNotebookIsMine = true
                                }
                                tagGuidsToLocalNamesMap = getLinkedTagNamesByGuid(account, newNoteTagGuids, linkedNotebookGuid, linkedNotebookIsMine)
                            }

                            // Tag names are compared in lowercase using the default locale, so a
                            // removed tag whose name matches a new tag is updated rather than just
                            // dropped.
                            if (tagGuidsToLocalNamesMap!!.size > 0 && tagGuidsToLocalNamesMap.containsKey(
                                            account.tagProvider.getTagName(tagGuid, true).lowercase(Locale.getDefault())
                                    )) {
                                account.getNoteProvider().delete(NoteProviderUris.LinkedNoteTags.CONTENT_URI,
                                        "tag_guid=? AND note_guid =?", arrayOf(tagGuid, passedGuid))
                                account.tagProvider.updateLinkedTag(tagGuid, linkedNotebookGuid, linkedNotebookIsMine)
                                continue
                            }
                            // An unsynced linked tag is kept, and the note is marked dirty
                            // afterwards so that the change gets uploaded.
                            if (!SyncService.isTagSynced(account, tagGuid, linkedNotebookGuid)) {
                                LOG.debug("preserving old tag guid =$tagGuid", null)
                                tagsToRemoveInLinked = true
                            }
                        }
                        tagsChanged = true
                    }
                }

                // The tag rows are rekeyed after the insert and delete steps, because those steps
                // match rows on the old passedGuid.
                if (guidChanged) {
                    // the note guid changed, so move its tag rows to the new guid
                    values.clear()
                    values.put("note_guid", guid)
                    account.syncStateProvider.update(NoteProviderUris.LinkedNoteTags.CONTENT_URI, values, "note_guid=?", arrayOf(passedGuid))
                }

                if (tagsToRemoveInLinked) {
                    // mark the note dirty
                    values.clear()
                    values.put("dirty", 1)
                    account.syncStateProvider.update(NoteProviderUris.LinkedNotes.CONTENT_URI, values, "guid=?", arrayOf(guid))
                }

                return tagsChanged
            } catch (e: SQLiteConstraintException) {
                LOG.error("Failed to update tags for note:" + note.guid + " old tags:" + oldNoteTagGuids + " new tags: "
                        + newNoteTagGuids, e)
                // The constraint failure is logged with both tag lists and then rethrown to the
                // caller.
                throw e
            }

        }

        private fun updateLinkedNotebookGuidOnly(account: AbstractAccount, noteUpdated: Int, passedGuid: String?, linkedNotebookGuid: String) {
            // Runs only when exactly one note row was updated; any other count leaves every table
            // unchanged.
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
            account.syncStateProvider.update(NoteProviderUris.LinkedNoteAttrData.CONTENT_URI, values, "guid=?", arrayOf(passedGuid))

            // update the linked notebook guid in the linked note tags table
            values.clear()
            values.put("linked_notebook_guid", linkedNotebookGuid)
            account.syncStateProvider.update(NoteProviderUris.LinkedNoteTags.CONTENT_URI, values, "note_guid=?", arrayOf(passedGuid))

            // update the linked notebook guid in the linked resources table
            values.clear()
            values.put("linked_notebook_guid", linkedNotebookGuid)
            account.syncStateProvider.update(NoteProviderUris.LinkedResources.CONTENT_URI, values, "note_guid=?", arrayOf(passedGuid))

            // update the linked notebook guid in the linked resources app data table
            values.clear()
            values.put("linked_notebook_guid", linkedNotebookGuid)
            // App data rows have no note guid, so they are matched through the resources that
            // belong to the note.
            account.syncStateProvider.update(NoteProviderUris.LinkedResourceAppData.CONTENT_URI, values,
                    "guid IN (SELECT guid FROM linked_resources WHERE note_guid=?)", arrayOf(passedGuid))
        }

        @JvmStatic
        @Synchronized
        @Throws(Exception::class)
        fun updateLinkedNotes(context: Context?, account: AbstractAccount, linkedNotes: Collection<Note>?, linkedNotebookGuid: String?,
                              noteStoreClient: BaseSession, linkedNotebook: Notebook, sharedNotebookGuid: String) {
            LOG.debug("updateLinkedNotes()::" + linkedNotes!!.size + " notes", null)
            val notesToAdd = ArrayList<Note>()
            val notesProjection = LINKED_NOTE_COLUMNS
            var c: Cursor? = null
            // The "limit" parameter asks the provider for at most one row, because only the row
            // matching this guid and linked notebook is needed.
            val uri = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "alllinkednotes").buildUpon()
                    .appendQueryParameter("limit", "1").build()
            // The single cursor variable is reused across iterations, and the finally block closes
            // it every time, including after a continue.
            for (note in linkedNotes) {
                var lockGuid: String? = null
                var releaseLock = false
                // Every branch that takes the draft lock sets releaseLock and lockGuid, and clears
                // releaseLock only after it releases the lock itself, so the finally block
                // releases it only when an exception left it held.
                try {
                    c = account.notebookProvider.query(uri, notesProjection, "guid=? AND linked_notebook_guid=?",
                            arrayOf(note.guid, linkedNotebookGuid), null)
                    // A null cursor is handled the same as an empty one, so the note is looked up
                    // again by its old guid or queued as a new note.
                    if (!(c?.moveToFirst() ?: false)) {
                        val passedOldGuid = findNoteGuid(account, note, true, 0, false, null, true, linkedNotebookGuid)
                        if (!TextUtils.isEmpty(passedOldGuid)) {
                            val newGuid = note.guid

                            LOG.debug("[case 1,2 linked]matching note found in sync error table oldGuid = $passedOldGuid new guid = $newGuid", null)
                            // The lock is taken on the old guid because the draft and note files
                            // are still stored under that guid until they are renamed below.
                            EditingSessionManager.getInstance().acquireLock(passedOldGuid)
                            releaseLock = true
                            lockGuid = passedOldGuid
                            LOG.debug("[case 1,2 linked]uploadNote::got lock", null)

                            // Guid and usn are rewritten before the draft is renamed, so the draft
                            // ends up pointing at rows that already carry the new guid.
                            updateLinkedNoteGuidsAndUsnOnly(account, passedOldGuid, linkedNotebookGuid, note)

                            // 3. update the draft table
                            if (!EditingSessionManager.getInstance().updateDraftGuid(note.updateSequenceNum, passedOldGuid, newGuid)) {
                                // We didn't find a draft to rename, which means we
                                // need move the existing note html over.
                                val passedNewDir = account.linkedNoteProvider.getNoteFilePath(newGuid, true, true)
                                val passedOldDir = account.linkedNoteProvider.getNoteFilePath(passedOldGuid, true, false)

                                if (File(passedOldDir).exists()) {
                                    // copy the note html over
                                    FileUtils2.copyDirContents(File(passedOldDir), File(passedNewDir))
                                }
                            }
                            // 4. clear the error table
                            LOG.debug("[case 1,2 linked]clearing the error table", null)
                            SyncService.clearSyncError(account, passedOldGuid, null)

                            try {
                                EditingSessionManager.getInstance().releaseLock(passedOldGuid)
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
                    // This second lookup passes the new guid itself and covers a note that already
                    // exists locally but also has an entry in the sync error table.
                    val oldUnchangedGuid = findNoteGuid(account, note, false, 0, true, newGuid, true, linkedNotebookGuid)
                    if (!TextUtils.isEmpty(oldUnchangedGuid)) {
                        LOG.debug("[case 3,4 linked]matching note found in sync error table guid = $newGuid", null)
                        EditingSessionManager.getInstance().acquireLock(newGuid)
                        releaseLock = true
                        lockGuid = newGuid
                        LOG.debug("case 3,4 linked]uploadNote::got lock", null)

                        // A null passed guid limits the update to usn and snippet rows, because
                        // the guid has not changed.
                        updateLinkedNoteGuidsAndUsnOnly(account, null, linkedNotebookGuid, note)

                        // 3. update the draft table
                        EditingSessionManager.getInstance().updateDraftGuid(note.updateSequenceNum, newGuid, newGuid)

                        // 4. clear the error table
                        LOG.debug("case 3,4 linked]clearing the error table", null)
                        SyncService.clearSyncError(account, newGuid, linkedNotebookGuid)

                        try {
                            EditingSessionManager.getInstance().releaseLock(newGuid)
                        } catch (e: Exception) {
                            LOG.warn("Couldn't release draft lock", e)
                        }

                        releaseLock = false

                        continue
                    }
                    // Reads the eighth entry of LINKED_NOTE_COLUMNS, which is "usn"; adding or
                    // reordering columns in that array shifts this index and the reminder indexes
                    // used below.
                    val existingUsn = c!!.getInt(7)
                    c.getInt(0)
                    // When the usn is unchanged, the note body is skipped, but resources matched
                    // by hash are still refreshed.
                    if (existingUsn == note.updateSequenceNum) {
                        // remote server and local provider have the same copy of this file
                        LOG.debug("we already have the latest copy of this note:" + note.guid + "++++++++++++++++++", null)

                        updateLinkedResourcesByHash(account, noteStoreClient, note.guid, note, linkedNotebookGuid)

                        continue
                    }

                    // check whether we've changed alarms
                    val oldReminderTimes = Reminder(c.getLong(10), c.getLong(9), c.getLong(11))
                    val newReminderTimes = Reminder(note.attributes)

                    // A changed reminder time takes precedence over a changed order; only one of
                    // the two flags is raised for each note.
                    val notifyExistingTime = !oldReminderTimes.matchesTime(newReminderTimes)
                    val reminderOrderChanged = !(oldReminderTimes.matchesOrderAndDoneTime(newReminderTimes))
                    if (notifyExistingTime) {
                        SyncService.setReminderTimesChanged(true)
                    } else if (reminderOrderChanged) {
                        SyncService.setReminderOrderChanged(true)
                    }

                    LOG.debug("... updating linked note ($newGuid)", null)
                    // This finally block only logs and does not release the lock. The release
                    // happens after the reminder notifications are updated, or in the outer
                    // finally if an exception is thrown.
                    try {
                        LOG.debug("updateNotes::abt to get lock+++++++++++++++++++++++++++++++++++++++++++$newGuid", null)
                        EditingSessionManager.getInstance().acquireLock(newGuid)
                        LOG.debug("uploadNote::got lock", null)
                        releaseLock = true
                        lockGuid = newGuid
                        LOG.debug("uploadNote::got lock", null)

                        NoteConflictMerger.performMerge(account, newGuid, true, note, null, null, noteStoreClient, linkedNotebook, linkedNotebookGuid, sharedNotebookGuid)
                    } finally {
                        LOG.debug("SyncService::released lock", null)
                    }

                    if (oldReminderTimes.isPendingWithTime()) {
                        // The pending notification is cancelled when the new reminder is done or
                        // has lost its time; otherwise it is rescheduled, using the old time as
                        // the reference.
                        if (notifyExistingTime && (newReminderTimes.doneTime != null || newReminderTimes.time == null)) {
                            NotificationHelper.cancelReminderNotification(account, note.guid, note.notebookGuid, null)
                        } else {
                            NotificationHelper.updateReminderNotification(account, note.guid, note.notebookGuid, oldReminderTimes.time)
                        }
                    }
                    try {
                        EditingSessionManager.getInstance().releaseLock(newGuid)
                    } catch (e: Exception) {
                        LOG.warn("Couldn't release draft lock", e)
                    }

                    releaseLock = false

                } finally {
                    if (releaseLock) {
                        try {
                            EditingSessionManager.getInstance().releaseLock(lockGuid)
                        } catch (e: Exception) {
                            LOG.warn("Couldn't release draft lock", e)
                        }
                    }
                    c?.close()
                }
            }

            // New notes are collected during the loop and inserted together in one call after
            // every existing note has been handled.
            if (notesToAdd.size > 0) {
                addLinkedNotes2(account, notesToAdd, linkedNotebookGuid, noteStoreClient, linkedNotebook, true)
            }
        }
    }
}
