package com.evernote.client

import android.content.ContentValues
import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import android.text.TextUtils
import app.logging.tag.TagHolder
import com.evernote.android.room.types.note.DataKind
import com.evernote.account.Note
import com.evernote.account.NoteResource
import com.evernote.account.Notebook
import com.evernote.database.type.Resource
import com.evernote.provider.ProviderUtils
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.publicinterface.broadcast.NoteBroadcaster
import com.evernote.search.SearchIndex
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.render.DbSchedulers
import com.evernote.render.EvernoteStoreUtils
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.NoteThumbnails

/**
 * Writes synced note data into the local providers, covering notes, tags, resources, snippets and
 * guid updates, and notifies the note broadcasters after the rows change.
 */
object NoteSyncWriter {

    @JvmField
    val LOG = TaggedLogger.forClass(NoteSyncWriter::class.java)
    @JvmField
    val ADDRESS_FIELDS = arrayOf("city", "state", "country")

    /**
     * Applies the server guid and usn to a note that is already stored locally. With an empty
     * oldGuid only usn values change, and rows are looked up by note.guid. With a non-empty
     * oldGuid every dependent table is moved from oldGuid to note.guid.
     */
    @JvmStatic
    fun updateNoteGuidsAndUsnOnly2(account: AbstractAccount, oldGuid: String?, note: Note) {
        val newGuid = note.guid
        LOG.debug("${"updateNoteGuidsAndUsnOnly()::updating notes::"}$newGuid passed guid =$oldGuid", null)
        val noteValues = ContentValues()
        // The guid column is written only when a rename is happening. Otherwise the row keeps its
        // guid and only the usn is stored.
        if (!TextUtils.isEmpty(oldGuid)) {
            noteValues.put("guid", newGuid)
        }
        noteValues.put("usn", Integer.valueOf(note.updateSequenceNum))
        // The row is addressed by oldGuid when one is given, because that is the key the row still
        // has before the rename.
        account.syncStateProvider.update(Uri.withAppendedPath(NoteProviderUris.Notes.uri,
                oldGuid ?: note.guid), noteValues, null as String?, null as Array<String>?)

        if (!TextUtils.isEmpty(oldGuid)) {
            noteValues.clear()
            noteValues.put("guid", newGuid)
            account.syncStateProvider.update(NoteProviderUris.NoteAttrData.uri, noteValues, "guid=? AND map_type=?",
                    arrayOf(oldGuid, DataKind.CLASSIFICATION_DATA.value))
            noteValues.clear()
            noteValues.put("guid", newGuid)
            account.syncStateProvider.update(NoteProviderUris.NoteAttrData.uri, noteValues, "guid=? AND map_type=?",
                    arrayOf(oldGuid, DataKind.CLASSIFICATION_DATA.value))
            // Records the old to new mapping so that later lookups by the old guid can be
            // redirected.
            addGuidUpdate2(account, oldGuid!!, note.guid, note.updateSequenceNum)
            // Search entries are indexed by guid, so the entries under the old guid are removed
            // here.
            SearchIndex.removeNoteIndexEntries(account, oldGuid, note.guid)
            noteValues.clear()
            noteValues.put("note_guid", newGuid)
            account.syncStateProvider.update(NoteProviderUris.NoteTags.uri, noteValues, "note_guid=?",
                    arrayOf(oldGuid))
            updateNoteRelatedRows(account, oldGuid, note)
        }
        // Resource rows carry the owning note guid and must follow the rename, or they would be
        // orphaned under oldGuid.
        if (!TextUtils.isEmpty(oldGuid)) {
            noteValues.clear()
            noteValues.put("note_guid", note.guid)
            account.syncStateProvider.update(NoteProviderUris.Resources2.uri, noteValues, "note_guid=?", arrayOf(oldGuid))
        }
        noteValues.clear()
        // The snippet row is renamed only when there is an old guid. Its usn is always brought in
        // line with the note.
        if (!TextUtils.isEmpty(oldGuid)) {
            noteValues.put("note_guid", note.guid)
        }
        noteValues.put("usn", Integer.valueOf(note.updateSequenceNum))
        account.syncStateProvider.update(NoteProviderUris.Snippets.uri, noteValues, "note_guid=?",
                arrayOf<String>(oldGuid ?: note.guid))

        SearchIndex.markDirty2(account, oldGuid ?: note.guid, "enml", null)
        SearchIndex.markDirty2(account, oldGuid ?: note.guid, "meta", null)

        val noteBroadcaster = NoteBroadcaster.fromKey(note.attributes.contentClass)
        if (noteBroadcaster != null) {
            // The state argument is 2 for an active note and 3 otherwise.
            noteBroadcaster.onLinkedNoteUpdated(oldGuid ?: note.guid, null, note,
                    if (note.isActive) 2 else 3,
                    true)
        }
    }

    /**
     * Inserts one old_guid to new_guid row with its usn. If the guid held by TagHolder is the one
     * being replaced, it is switched to the new guid so it stays valid.
     */
    @JvmStatic
    fun addGuidUpdate2(account: AbstractAccount, oldGuid: String, newGuid: String, usn: Int) {
        val values = ContentValues()
        values.put("old_guid", oldGuid)
        values.put("new_guid", newGuid)
        values.put("usn", Integer.valueOf(usn))
        LOG.debug("tttttttt addGuidUpdate(): " + oldGuid + " -> " + newGuid, null)
        account.syncStateProvider.insert(NoteProviderUris.GuidUpdates.uri, values)

        if (oldGuid == TagHolder.get()) {
            TagHolder.set(newGuid)
        }
    }

    /**
     * Matches incoming resources to stored ones by the hex of their body hash, not by guid. A
     * resource whose hash is unknown locally is skipped. A note with no resources returns after
     * the lookup without writing anything.
     */
    private fun updateNoteResourceRecoData2(account: AbstractAccount, noteSession: BaseSession,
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
                updateResource(account, noteSession, syncConnection, oldResource!!.guid, res)
            }
        }
    }

    /**
     * Stores a batch of linked notes. Value lists are flushed inside the loop with the flag false
     * and once more after the loop with the flag true. The same lists are passed to every
     * collectNoteValues call. Throws NullPointerException if notes is null.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun addLinkedNotes2(account: AbstractAccount, notes: Collection<Note>?, guid: String?, noteSession: BaseSession,
                        notebook: Notebook, metadataOnly: Boolean) {
        LOG.debug("addLinkedNotes()::${notes!!.size} notes", null)
        val noteValues: MutableList<ContentValues> = ArrayList()
        val noteTagValues: MutableList<ContentValues> = ArrayList()
        var resourceValues: MutableList<ContentValues> = ArrayList()
        val linkedResourceValues: MutableList<ContentValues> = ArrayList()
        val resources: MutableList<ContentValues> = ArrayList()
        val resourceAppDataValues: MutableList<ContentValues> = ArrayList()
        val linkedResourceAppDataValues: MutableList<ContentValues> = ArrayList()
        val notebookCounts = HashMap<String, Int>()
        val snippetValues = ArrayList<ContentValues>()

        for (linkNote in notes) {
            collectNoteValues(account, linkNote, guid, noteSession, resourceValues, linkedResourceValues, resources,
                    noteValues, noteTagValues, resourceAppDataValues, linkedResourceAppDataValues, metadataOnly)

            DeviceHelper.applyValues(account, noteValues, false, NoteProviderUris.LinkedNoteTags.uri)
            DeviceHelper.applyValues(account, noteTagValues, false, NoteProviderUris.LinkedResources.uri)

            // Only active, undeleted notes in notebooks that are not yet synced add to the
            // per-notebook counts.
            if (linkNote.isActive && linkNote.deleted == 0L) {
                if (!account.linkedProvider.isNotebookSynced(linkNote.guid, linkNote.notebookGuid, true)) {
                    // The first note seen for a notebook starts its count at 0.
                    var noteCount = notebookCounts[linkNote.notebookGuid]
                    if (noteCount == null) {
                        noteCount = 0
                    }
                    notebookCounts[linkNote.notebookGuid] = noteCount + 1
                }
            }

            // Counts are pushed only when this apply reports written rows. They are then cleared
            // so the same notes are not counted again by the flush after the loop.
            if (DeviceHelper.applyValues(account, resourceValues, false, NoteProviderUris.LinkedNotes.uri) > 0) {
                if (!notebookCounts.isEmpty()) {
                    for (notebookGuid in notebookCounts.keys) {
                        account.linkedProvider.updateNotebookCount(notebookGuid, true, true, notebookCounts[notebookGuid]!!)
                    }
                    notebookCounts.clear()
                }
            }
            DeviceHelper.applyValues(account, linkedResourceValues, false, NoteProviderUris.LinkedNoteAttrData.uri)
            DeviceHelper.applyValues(account, resourceAppDataValues, false, NoteProviderUris.LinkedResourceAppData.uri)
            DeviceHelper.applyValues(account, linkedResourceAppDataValues, false, NoteProviderUris.SharedNotes.uri)

            val resourceList = linkNote.resources
            val resourceIter = resourceList?.iterator()

            val contentClass = linkNote.attributes.contentClass
            linkNote.guid
            val thumbNoteRes = NoteThumbnails.selectThumbnailCandidate(contentClass, resourceIter)
            val mimeType: String? = thumbNoteRes?.mimeType

            val contentValues = ContentValues()
            contentValues.put("note_guid", linkNote.guid)
            // The snippet usn is 0 when a thumbnail candidate with a mime type exists. Otherwise
            // it is the note's usn.
            contentValues.put("usn", if (TextUtils.isEmpty(mimeType))
                linkNote.updateSequenceNum
            else
                0)
            contentValues.putNull("snippet")
            // A null resource list counts as 0 resources.
            contentValues.put("res_count", if (resourceList == null) 0 else resourceList.size)
            contentValues.put("has_multiple_mime_types", NoteThumbnails.hasMixedMimeTypes(resourceIter))
            contentValues.put("mime_type", mimeType)

            // Without a thumbnail candidate, res_guid is null and bit_mask is 0.
            if (thumbNoteRes != null) {
                contentValues.put("res_guid", thumbNoteRes.guid)
                contentValues.put("bit_mask", thumbNoteRes.postItFlag)
            } else {
                contentValues.putNull("res_guid")
                contentValues.put("bit_mask", 0)
            }
            snippetValues.add(contentValues)
        }

        DeviceHelper.applyValues(account, noteValues, true, NoteProviderUris.LinkedNoteTags.uri)
        DeviceHelper.applyValues(account, noteTagValues, true, NoteProviderUris.LinkedResources.uri)
        if (DeviceHelper.applyValues(account, resourceValues, true, NoteProviderUris.LinkedNotes.uri) > 0) {
            if (!notebookCounts.isEmpty()) {
                for (notebookGuid in notebookCounts.keys) {
                    account.linkedProvider.updateNotebookCount(notebookGuid, true, true, notebookCounts[notebookGuid]!!)
                }
                notebookCounts.clear()
            }
        }

        DeviceHelper.applyValues(account, linkedResourceValues, true, NoteProviderUris.LinkedNoteAttrData.uri)
        DeviceHelper.applyValues(account, resourceAppDataValues, true, NoteProviderUris.LinkedResourceAppData.uri)
        DeviceHelper.applyValues(account, linkedResourceAppDataValues, true, NoteProviderUris.SharedNotes.uri)

        // Snippet rows are replaced by note_guid, so each note keeps one snippet row.
        for (v in snippetValues) {
            account.syncStateProvider.replace(v, NoteProviderUris.Snippets.uri, "note_guid")
        }

        // Broadcasts run only after all rows are written, and only for active notes.
        for (linkNote in notes) {
            if (linkNote.isActive) {
                val noteBroadcaster = NoteBroadcaster.fromKey(linkNote.attributes.contentClass)
                if (noteBroadcaster != null) {
                    noteBroadcaster.onNoteUpdated(guid, linkNote, DbSchedulers.forNotebook(notebook))
                }
            }
        }
    }

    /**
     * Reconciles stored resources with the note's list, matching on body hash. A matched resource
     * is updated in place, and a guid change is recorded as a guid update. An unmatched incoming
     * resource is written at once. A stored resource that is matched by nothing is deleted when
     * usn is true or when its own usn is non-zero, so stored rows with usn 0 survive when usn is
     * false. Any add or delete forces the snippet row to be rebuilt.
     */
    private fun updateNoteResources2(account: AbstractAccount, noteSession: BaseSession, syncConnection: SyncConnection,
                                    noteGuid: String?, note: Note, usn: Boolean) {
        LOG.debug("updateNoteResources()::deleteExistingRes=$usn", null)
        val noteResource = note.resources ?: ArrayList<NoteResource>()
        var resetSnippet = false
        var thumbnailDirtyFlag = false
        val mimeTypes = HashMap<String, Boolean>()

        val resourcesByHash = getResourcesByHash(account, noteGuid, false, false) as HashMap<String, Resource>
        for (noteRes in noteResource) {
            // The map is used as a set of distinct mime types. Two or more entries means mixed
            // types.
            mimeTypes[noteRes.mime] = true
            val hashKey = EvernoteStoreUtils.toHexString(noteRes.data.bodyHash)
            if (resourcesByHash.containsKey(hashKey)) {
                updateResource(account, noteSession, syncConnection, resourcesByHash[hashKey]!!.guid, noteRes)
                // if res guid changed
                if (resourcesByHash[hashKey]!!.guid != noteRes.guid) {
                    addGuidUpdate2(account, resourcesByHash[hashKey]!!.guid, noteRes.guid, noteRes.updateSequenceNum)
                    LOG.debug("updateNoteResources()::resource guidswap: ${resourcesByHash[hashKey]!!.guid} -> ${noteRes.guid}", null)
                    thumbnailDirtyFlag = true
                }
                // Removing each matched entry leaves only the resources the note no longer has.
                resourcesByHash.remove(hashKey)
            } else {
                val updatedRes = ArrayList<NoteResource>(1)
                updatedRes.add(noteRes)
                val updatedResCfv = ArrayList<ContentValues>(1)
                val updatedResAdCfv = ArrayList<ContentValues>()
                collectResourceAppData(noteSession, syncConnection, updatedRes, false, updatedResCfv, updatedResAdCfv)
                DeviceHelper.applyValues(account, updatedResAdCfv, true, NoteProviderUris.ResourceAppData.uri)
                DeviceHelper.applyValues(account, updatedResCfv, true, NoteProviderUris.Resources2.uri)
                resetSnippet = true
            }
        }

        // resources left in the map are no longer part of the note
        for (deletedRes in resourcesByHash.values) {
            if (usn || deletedRes.usn != 0) {
                LOG.debug("updateNoteResources()::deleteExistingRes: ${deletedRes.guid}", null)
                // The resource row, its app data and its search entries are removed together.
                account.noteProvider.delete(Uri.withAppendedPath(NoteProviderUris.Resources2.uri, deletedRes.guid), null, null)
                account.noteProvider.delete(NoteProviderUris.ResourceAppData.uri, "guid=?", arrayOf(deletedRes.guid))
                SearchIndex.removeResourceIndexEntries(account, deletedRes.guid)

                resetSnippet = true
            }
        }

        val thumbNoteRes = NoteThumbnails.selectThumbnailCandidate(note.attributes.contentClass, noteResource.iterator())
        val mimeType: String? = thumbNoteRes?.mimeType
        var contentValues: ContentValues?
        var noteThumbnailUsn = -1
        // A rebuilt snippet has usn 0 and its stored thumbnail is deleted.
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
                // A result of -1 from getThumbnailUsn leads to a full snippet row being built
                // here.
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
                    // Only a positive usn that differs from the note's usn is written. Otherwise
                    // nothing is updated.
                    if (usnValue > 0 && usnValue != note.updateSequenceNum) {
                        contentValues = ContentValues()
                        contentValues.put("usn", Integer.valueOf(note.updateSequenceNum))
                    } else {
                        contentValues = null
                    }
                }
                else -> {
                    contentValues = ContentValues()
                    contentValues.put("note_guid", note.guid)
                    contentValues.put("mime_type", mimeType)
                    if (TextUtils.isEmpty(mimeType)) {
                        contentValues.put("usn", Integer.valueOf(note.updateSequenceNum))
                    } else if (mimeType!!.startsWith("video/")) {
                        contentValues.put("usn", Integer.valueOf(note.updateSequenceNum))
                        ProviderUtils.moveThumbnailData2(noteGuid, note.guid, false, account)
                    } else {
                        ProviderUtils.deleteThumbnail(noteGuid, false, account)
                    }
                }
            }

            // A resource guid swap can change which guid the thumbnail points at, so res_guid and
            // bit_mask are refreshed.
            if (thumbnailDirtyFlag && thumbNoteRes != null) {
                contentValues!!.put("res_guid", thumbNoteRes.guid)
                contentValues.put("bit_mask", thumbNoteRes.postItFlag)
            }
        }

        if (contentValues != null) {
            try {
                // The update returns the number of matched rows. It is still keyed by the old
                // noteGuid, because the row has not moved yet.
                noteThumbnailUsn = account.syncStateProvider.update(NoteProviderUris.Snippets.uri, contentValues, "note_guid=?", arrayOf(noteGuid))
            } catch (e: SQLiteConstraintException) {
                LOG.error("updateNoteResources(): Error updating the old snippet entry, likely that the new entry is already in the database", e)
            }

            // No matching row means the snippet does not exist yet, so it is inserted. After a
            // constraint failure the count stays -1 and no insert is tried.
            if (noteThumbnailUsn == 0) {
                account.syncStateProvider.insert(NoteProviderUris.Snippets.uri, contentValues)
            }
        }
    }

    /**
     * Single-note form of addNotes2, passing true for its final flag.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun addNote2(account: AbstractAccount, note: Note, session: EvernoteSession, connection: SyncConnection) {
        LOG.debug("${"addNote()::"}${note.guid}", null)
        val notes = ArrayList<Note>(1)
        notes.add(note)
        addNotes2(account, notes, session, connection, true)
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

        // A null tag list is treated as no tags, so every existing tag row is considered removed.
        val note2Tags: List<String> = note.tagGuids ?: emptyList()
        var existingTags: List<String>? = account.helperStore.getTagGuids(guid, false)
        var hasTagUpdate = false
        // The guids are compared case-insensitively. Differing guids mean the rows must move to
        // the new guid.
        var brandNewNote = !noteGuid.equals(guid, ignoreCase = true)
        var preserveTags = false

        // With no stored tag list there are no rows under the old guid, so there is nothing to
        // move.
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
                    account.syncStateProvider.insert(NoteProviderUris.NoteTags.uri, contentValues)
                    hasTagUpdate = true
                }
            }

            for (tagGuid in existingTags) {
                // delete removed tags
                if (!note2Tags.contains(tagGuid)) {
                    // A tag that is unknown locally only loses its row for this note.
                    if (!account.tagProvider.hasTag(tagGuid, false)) {
                        account.noteProvider.delete(NoteProviderUris.NoteTags.uri, "tag_guid=? AND note_guid =?",
                                arrayOf(tagGuid, guid))
                    } else {
                        // Names are looked up once and only when needed.
                        if (tagNames == null) {
                            tagNames = getTagNamesByGuid(account, note2Tags)
                        }
                        // A local tag whose lowercased name matches one of the note's tags is a
                        // duplicate. Its row and the tag itself are dropped.
                        if (tagNames!!.size > 0 && tagNames!!.containsKey(account.tagProvider
                                .getNameByGuid(tagGuid, false).toLowerCase())) {
                            // one of the note's tags has the same name: drop the old tag
                            account.noteProvider.delete(NoteProviderUris.NoteTags.uri, "tag_guid=? AND note_guid =?",
                                    arrayOf(tagGuid, guid))
                            account.tagProvider.remove(tagGuid)
                            continue
                        }

                        // keep the old tag and mark the note dirty
                        if (!SyncService.hasPendingLocalTag(account, tagGuid, null)) {
                            LOG.debug("preserving old tag guid =$tagGuid", null)
                            preserveTags = true
                        }
                    }
                    hasTagUpdate = true
                }
            }

            // The rows are moved after the inserts and deletes, because those were keyed by the
            // old guid.
            if (brandNewNote) {
                contentValues.clear()
                contentValues.put("note_guid", noteGuid)
                account.syncStateProvider.update(NoteProviderUris.NoteTags.uri, contentValues, "note_guid=?", arrayOf(guid))
            }
            if (preserveTags) {
                contentValues.clear()
                contentValues.put("dirty", Integer.valueOf(1))
                account.syncStateProvider.update(NoteProviderUris.Notes.uri, contentValues, "guid=?", arrayOf(noteGuid))
            }
        } catch (e: SQLiteConstraintException) {
            LOG.warn("Failed to update tags for note:${note.guid} old tags:$existingTags new tags: $note2Tags", e)
            // The exception is logged with both tag lists and then rethrown, so callers still see
            // the failure.
            throw e
        }

        return hasTagUpdate
    }

}
