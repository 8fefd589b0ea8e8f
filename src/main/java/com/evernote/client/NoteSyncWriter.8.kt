package com.evernote.client

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.evernote.android.room.types.note.DataKind
import com.evernote.android.room.types.note.ResourceDataType
import com.evernote.database.type.Resource
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.search.SpaUtils
import com.evernote.service.notestore.AuthenticatedNotestoreClient
import com.evernote.account.Note
import com.evernote.account.NoteResource
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.render.EvernoteStoreUtils
import com.evernote.util.ResourceAppDataUtil
import app.text.logError
import app.text.newBuilderWith
import java.util.Locale

// This file is one part of the NoteSyncWriter class. It holds the helpers that
// collect and look up note, resource, tag, classification and snippet rows during sync.
// Members used here, declared in other parts:
// fun buildNoteValues(account: AbstractAccount, note: Note, flag1: Boolean, flag2: Boolean): ContentValues
// fun buildLinkedResourceValues(resource: NoteResource): ContentValues
// fun buildResourceValues(resource: NoteResource): ContentValues
public object NoteSyncWriter {

    private val LOG = TaggedLogger.of(NoteSyncWriter::class.java)

    private val LINKED_NOTE_COLUMNS = arrayOf("dirty", "content_hash", "content_length", "latitude", "longitude", "cached", "updated", "usn", "linked_notebook_guid", "task_due_date", "task_date", "task_complete_date", "content_class")
    private fun collectNoteValues(account: AbstractAccount, note: Note, str: String?, baseSession: BaseSession?,
                                  contentValuesToAdd: ArrayList<ContentValues>, contentValuesToAdd2: ArrayList<ContentValues>, contentValuesToAdd3: ArrayList<ContentValues>, contentValuesToAdd4: ArrayList<ContentValues>,
                                  contentValuesToAdd5: ArrayList<ContentValues>, contentValuesToAdd6: ArrayList<ContentValues>, contentValuesToAdd7: ArrayList<ContentValues>, hasSharedNotes: Boolean) {
        val buildNoteValues = buildNoteValues(account, note, false, hasSharedNotes)
        // The note row is marked clean and tied to the linked notebook given in str, which may be
        // null.
        buildNoteValues.put("linked_notebook_guid", str)
        buildNoteValues.put("dirty", false)
        contentValuesToAdd.add(buildNoteValues)
        val attributes = note.attributes
        // A reminder with a time and not done sets the timed flag; one without a time and not done
        // sets the plain flag; done reminders set neither.
        if (attributes.isSetReminderOrder && attributes.isSetReminderTime && !attributes.isSetReminderDoneTime) {
            SyncService.setHasTimedReminders(true)
        } else if (attributes.isSetReminderOrder && !attributes.isSetReminderDoneTime) {
            SyncService.setHasReminders(true)
        }
        // A failure reading application data is logged and treated as none, so the note row is
        // still written.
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
                    contentValues.put("linked_notebook_guid", str)
                    contentValues.put("map_type", DataKind.APP_DATA.getValue())
                    contentValuesToAdd2.add(contentValues)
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
            } catch (e2: Exception) {
                logError(e2, newBuilderWith("getLinkedNoteAttributesClassificationDataValues()::error"), LOG, e2)
            }
            for (key2 in classifications!!.keys) {
                val value2 = classifications!![key2]
                val contentValues2 = ContentValues()
                contentValues2.put("guid", note.guid)
                contentValues2.put("key", key2)
                contentValues2.put("value", value2)
                contentValues2.put("linked_notebook_guid", str)
                contentValues2.put("map_type", DataKind.CLASSIFICATION_DATA.getValue())
                contentValuesToAdd3.add(contentValues2)
            }
        }
        // One row per tag guid; duplicates in the list give duplicate rows.
        val tagGuids = note.tagGuids
        if (tagGuids != null && tagGuids.isNotEmpty()) {
            for (str3 in tagGuids) {
                val contentValues3 = ContentValues(3)
                contentValues3.put("note_guid", note.guid)
                contentValues3.put("tag_guid", str3)
                contentValues3.put("linked_notebook_guid", str)
                contentValuesToAdd4.add(contentValues3)
            }
        }
        // Resources from this path are written as clean (dirty false).
        collectResourceValues(baseSession, note.resources, false, str, contentValuesToAdd5, contentValuesToAdd6)
        collectSharedNoteValues(note, contentValuesToAdd7)
    }

    private fun collectResourceValues(baseSession: BaseSession?, collection: Collection<NoteResource>?, z: Boolean, str: String?,
                                      contentValuesToAdd: ArrayList<ContentValues>, contentValuesToAdd2: ArrayList<ContentValues>) {
        if (collection == null || collection.isEmpty()) {
            return
        }
        for (resource in collection) {
            val buildLinkedResourceValues = buildLinkedResourceValues(resource)
            buildLinkedResourceValues.put("dirty", z)
            buildLinkedResourceValues.put("cached", false)
            buildLinkedResourceValues.put("reco_cached", false)
            buildLinkedResourceValues.put("linked_notebook_guid", str)
            contentValuesToAdd.add(buildLinkedResourceValues)
            var th: Exception? = null
            var keysOnly: Set<String>? = null
            var fullMap: Map<String, String>? = null
            try {
                val applicationData = resource.attributes.applicationData
                // Resources without application data still get their resource row; only the
                // app-data rows are skipped.
                if (applicationData == null) continue
                keysOnly = applicationData.keysOnly
                try {
                    // A full map overrides keysOnly with its own key set, so keys and values
                    // always match when both are present.
                    if (applicationData.isSetFullMap) {
                        val map = applicationData.fullMap
                        fullMap = map
                        keysOnly = map.keys
                    }
                } catch (e2: Exception) {
                    th = e2
                }
            } catch (e: Exception) {
                // If reading application data fails outright, no app-data rows are written for
                // this resource, but the failure is only logged.
                keysOnly = null
                th = e
            }
            if (th != null) {
                logError(th, newBuilderWith("getLinkedResourceAppDataValues()::error"), LOG, th)
            }
            if (keysOnly != null && !keysOnly.isEmpty()) {
                var containsId = false
                // containsId is computed over all keys first so that the choice of fetching values
                // applies to the whole resource, not key by key.
                for (str2 in keysOnly) {
                    containsId = containsId or ResourceAppDataUtil.containsId(str2)
                }
                for (key in keysOnly) {
                    val contentValues = ContentValues(2)
                    contentValues.put("guid", resource.guid)
                    contentValues.put("key", key)
                    contentValues.put("linked_notebook_guid", str)
                    if (containsId) {
                        // Any failure while getting the connection or fetching an entry is kept,
                        // the connection is released if it was obtained, and the failure is
                        // rethrown, ending the whole collection.
                        var th: Throwable? = null
                        var clientHolder: ClientHolder? = null
                        if (baseSession != null) {
                            try {
                                clientHolder = baseSession.getSyncConnection()
                            } catch (e5: Throwable) {
                                th = e5
                            }
                            if (th == null) {
                                try {
                                    contentValues.put("value", (clientHolder!!.getClient() as AuthenticatedNotestoreClient).getResourceApplicationDataEntry(baseSession.authenticationToken, resource.guid, key))
                                } catch (e6: Throwable) {
                                    th = e6
                                }
                                if (th == null) {
                                    // The connection is released after each key, so every key asks
                                    // the session for a connection again.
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
                    contentValuesToAdd2.add(contentValues)
                }
            }
        }
    }

    @JvmStatic
    fun getLinkedUpdateCount(account: AbstractAccount, str: String?): Int {
        var query: Cursor? = null
        try {
            // Returns -1 when no linked notebook row has this guid.
            query = account.notebookProvider.query(NoteProviderUris.LinkedNotebooks.CONTENT_URI, arrayOf("linked_update_count"), "guid=?", arrayOf(str), null)
            if (query != null && query!!.moveToFirst()) {
                val updateCount = query!!.getInt(0)
                return updateCount
            }
            return -1
        } finally {
            if (query != null) {
                query!!.close()
            }
        }
    }

    private fun getTagNamesByGuid(account: AbstractAccount, list: List<String>): Map<String, String> {
        var query: Cursor? = null
        var str: StringBuilder? = null
        // Builds a comma-joined list of guids, e.g. ["a","b"] gives "a,b"; an empty list skips the
        // query and returns an empty map.
        for (next in list) {
            if (str == null) {
                str = newBuilderWith(next)
            } else {
                str!!.append(",")
                str!!.append(next)
            }
        }
        val hashMap = HashMap<String, String>()
        if (str != null) {
            try {
                query = account.notebookProvider.query(NoteProviderUris.Tags.CONTENT_URI, arrayOf("guid", "name"), "guid IN(?)", arrayOf(str!!.toString()), null)
                if (query != null && query!!.moveToFirst()) {
                    do {
                        // The map is keyed by lowercased tag name in the default locale, pointing
                        // to the guid; names that differ only by case keep the last guid read.
                        hashMap.put(query!!.getString(1).lowercase(Locale.getDefault()), query!!.getString(0))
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
        return hashMap
    }

    private fun getLinkedTagNamesByGuid(abstractAccount: AbstractAccount, list: List<String>, linkedNotebookGuid: String?, business: Boolean): Map<String, String> {
        var str: StringBuilder? = null
        var cursor: Cursor? = null
        for (next in list) {
            if (str == null) {
                str = newBuilderWith(next)
            } else {
                str!!.append(",")
                str!!.append(next)
            }
        }
        val hashMap = HashMap<String, String>()
        if (str == null) {
            return hashMap
        }
        try {
            // Business tags are matched by guid alone; other linked tags must also belong to the
            // given linked notebook.
            cursor = if (business) {
                abstractAccount.notebookProvider.query(NoteProviderUris.BusinessTags.CONTENT_URI, arrayOf("linked_tags_table.guid", "linked_tags_table.name"), "linked_tags_table.guid IN(?)", arrayOf(str!!.toString()), null)
            } else {
                abstractAccount.notebookProvider.query(NoteProviderUris.LinkedTags.CONTENT_URI, arrayOf("guid", "name"), "guid IN(?) AND linked_notebook_guid = ?", arrayOf(str!!.toString(), linkedNotebookGuid), null)
            }
            if (cursor != null && cursor!!.moveToFirst()) {
                do {
                    // Same shape as getTagNamesByGuid: lowercased name to guid.
                    hashMap.put(cursor!!.getString(1).lowercase(Locale.getDefault()), cursor!!.getString(0))
                } while (cursor!!.moveToNext())
            }
            return hashMap
        } catch (e: Exception) {
            LOG.error("error trying to get note tags", e)
            return hashMap
        } finally {
            if (cursor != null) {
                cursor!!.close()
            }
        }
    }

    /**
     * Matches an existing note by modified time, content hash and a title hash; the optional usn,
     * guid and notebook filters are prefixed as "X AND " so the fixed tail completes the clause.
     */
    private fun findNoteGuid(account: AbstractAccount, note: Note, flag1: Boolean, i: Int, flag2: Boolean, str: String?, flag3: Boolean, str2: String?): String? {
        var query: Cursor? = null
        try {
            val updated = note.updated
            val it = note.contentHash
            // The title is hashed with MD5 and compared as lowercase hex against the stored
            // title_hash.
            val bs = EvernoteStoreUtils.md5OfString(note.title)
            val sb = StringBuilder()
            val args = ArrayList<String>()
            if (flag1) {
                sb.append("usn=").append(i).append(" AND ")
            }
            if (flag2) {
                sb.append("guid=? AND ")
                args.add(str.toString())
            }
            if (flag3) {
                if (str2 != null) {
                    sb.append("linked_notebook_guid=? AND ")
                    args.add(str2)
                } else {
                    sb.append("linked_notebook_guid NOT NULL AND ")
                }
            }
            // These three arguments must stay last and in this order, matching the placeholders in
            // the fixed tail of the selection.
            args.add(updated.toString())
            args.add(EvernoteStoreUtils.toHexString(it))
            args.add(EvernoteStoreUtils.toHexString(bs))
            query = account.notebookProvider.query(NoteProviderUris.AllNotes.CONTENT_URI, arrayOf("guid"), sb.toString() + "time=?  AND lower(hex(content_hash)) =? AND lower(hex(title_hash)) =?", args.toTypedArray(), null)
            if (query != null && query!!.moveToFirst()) {
                return query!!.getString(0)
            }
            return null
        } finally {
            if (query != null) {
                query!!.close()
            }
        }
    }

    @JvmStatic
    fun getResourcesByHash(abstractAccount: AbstractAccount, str: String?, z: Boolean, z2: Boolean): Map<String, Resource> {
        var query: Cursor? = null
        // When z2 is set only rows with dirty = 0 are read, so resources with local changes are
        // left out of the map.
        var tempStrings = if (z2) arrayOf("0") else null
        var c = if (z2) "dirty = ?" else null
        val hashMap = HashMap<String, Resource>()

        try {
            query = if (z) abstractAccount.notebookProvider.query(Uri.withAppendedPath(NoteProviderUris.LinkedNotes.CONTENT_URI, "$str/resources"), null, c, tempStrings, null) else abstractAccount.notebookProvider.query(Uri.withAppendedPath(NoteProviderUris.Notes.CONTENT_URI, "$str/resources"), null, c, tempStrings, null)
            if (query != null && query!!.moveToFirst()) {
                do {
                    // The map is keyed by the hex of the resource hash; two rows with the same
                    // hash keep only the later one.
                    hashMap[EvernoteStoreUtils.toHexString(query!!.getBlob(query!!.getColumnIndex("hash")))] = Resource(query!!, z)
                } while (query!!.moveToNext())
            }
            return hashMap
        } finally {
            if (query != null) {
                query!!.close()
            }
        }
    }

    @JvmStatic
    internal fun getResourceType(resource: NoteResource): ResourceDataType {
        // Order matters: recognition data wins over alternate data, which wins over an indexable
        // MIME type.
        return if (resource.isSetRecognition) {
            ResourceDataType.IMAGE
        } else if (resource.isSetAlternateData) {
            // 10485760 bytes is 10 MiB; alternate data of that size or larger is typed as large.
            if (resource.alternateData.size < 10485760) {
                ResourceDataType.ALTERNATE_DATA
            } else {
                ResourceDataType.ALTERNATE_DATA_LARGE
            }
        } else if (SpaUtils.isIndexableMimeType(resource.mime)) {
            ResourceDataType.DOCUMENT_SEARCH_STRING
        } else {
            ResourceDataType.NONE
        }
    }

    @JvmStatic
    fun getAppDataKeys(account: AbstractAccount, guid: String?, section: Boolean): List<String>? {
        var cursor: Cursor? = null
        // section chooses the linked-resource table over the personal one.
        if (section) {
            cursor = account.notebookProvider.query(NoteProviderUris.LinkedResourceAppData.CONTENT_URI, arrayOf("key"), "guid=?", arrayOf(guid), null)
        } else {
            cursor = account.notebookProvider.query(NoteProviderUris.ResourceAppData.CONTENT_URI, arrayOf("key"), "guid=?", arrayOf(guid), null)
        }
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    val arrayList = ArrayList<String>()
                    do {
                        arrayList.add(cursor.getString(0))
                    } while (cursor.moveToNext())
                    return arrayList
                }
            } finally {
                cursor.close()
            }
        }
        // Returns null, not an empty list, when the query yields no cursor or no rows.
        return null
    }

    private fun collectResourceAppData(baseSession: BaseSession?, fullSyncClient: SyncConnection?,
                                       collection: Collection<NoteResource>?,
                                       z: Boolean,
                                       contentValuesToAdd: ArrayList<ContentValues>,
                                       contentValuesToAdd2: ArrayList<ContentValues>) {
        if (collection == null || collection.isEmpty()) {
            return
        }
        for (resource in collection) {
            val buildResourceValues = buildResourceValues(resource)
            buildResourceValues.put("dirty", z)
            buildResourceValues.put("cached", false)
            buildResourceValues.put("reco_cached", false)
            contentValuesToAdd.add(buildResourceValues)

            // Unlike collectResourceValues, a read failure here keeps whatever keys were read
            // before it, so partial key sets can still be written.
            var keysOnly: Set<String>? = null
            var map: Map<String, String>? = null
            try {
                val applicationData = resource.attributes.applicationData
                if (applicationData == null) continue
                keysOnly = applicationData.keysOnly
                // As in collectResourceValues, a full map replaces the key set so every written
                // key has its value available.
                if (applicationData.isSetFullMap) {
                    val fullMap = applicationData.fullMap
                    map = fullMap
                    keysOnly = fullMap.keys
                }
            } catch (e2: Exception) {
                logError(e2, newBuilderWith("getResourceAppDataValues()::error"), LOG, e2)
            }

            if (keysOnly != null && keysOnly.isNotEmpty()) {
                var containsId = false
                for (str2 in keysOnly) {
                    containsId = containsId or ResourceAppDataUtil.containsId(str2)
                }
                for (str3 in keysOnly) {
                    val contentValues = ContentValues(2)
                    contentValues.put("guid", resource.guid)
                    contentValues.put("key", str3)
                    if (containsId) {
                        // Values are fetched from the service only when both a session and a
                        // client are given; otherwise the full map is used if present, else the
                        // value is left out.
                        if (baseSession != null && fullSyncClient != null) {
                            contentValues.put("value", fullSyncClient.getClient().getResourceApplicationDataEntry(baseSession.authenticationToken, resource.guid, str3))
                        } else if (map != null) {
                            contentValues.put("value", map.get(str3))
                        }
                    }
                    contentValuesToAdd2.add(contentValues)
                }
            }
        }
    }

    private fun collectSharedNoteValues(note: Note, collection: ArrayList<ContentValues>) {
        val sharedNotes = note.sharedNotes
        // A note with no shared notes adds nothing; each shared note adds one row with sharer,
        // recipient id and privilege value.
        if (sharedNotes != null) {
            for (sharedNote in sharedNotes) {
                val values = ContentValues()
                values.put("note_guid", note.guid)
                values.put("user_id", sharedNote.sharerUserID)
                values.put("recipient_identity", sharedNote.recipientIdentity.id)
                values.put("privilege", sharedNote.privilege.value)
                collection.add(values)
            }
        }
    }

    @JvmStatic
    fun moveSnippetToDb(account: AbstractAccount) {
        var query: Cursor? = null
        LOG.debug("moveSnippetToDB()", null)
        val currentTimeMillis = System.currentTimeMillis()

        try {
            query = account.notebookProvider.query(NoteProviderUris.Notes.CONTENT_URI, arrayOf("guid", "usn"), "cached =? ", arrayOf("1"), null)
            if (query != null && query!!.moveToFirst()) {
                LOG.debug("personal note count=" + query!!.count, null)

                while (true) {
                    val shortSnippet = account.helperStore.getSnippet(query!!.getString(0), false)
                    // Notes with no snippet are skipped and keep any existing row.
                    if (shortSnippet != null) {
                        val values = ContentValues()
                        values.put("snippet", shortSnippet)
                        // Updates the existing snippet row; only when no row was updated is one
                        // inserted, with the note's usn added.
                        if (account.syncStateProvider.update(NoteProviderUris.Snippets.CONTENT_URI, values, "note_guid=?", arrayOf(query!!.getString(0))) == 0) {
                            values.put("usn", query!!.getInt(1))
                            account.syncStateProvider.insert(NoteProviderUris.Snippets.CONTENT_URI, values)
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

        try {
            query = account.notebookProvider.query(NoteProviderUris.LinkedNotes.CONTENT_URI, arrayOf("guid", "usn"), "cached =? ", arrayOf("1"), null)
            if (query != null && query!!.moveToFirst()) {
                LOG.debug("linked note count=" + query!!.count, null)

                while (true) {
                    val shortSnippet = account.helperStore.getSnippet(query!!.getString(0), true)
                    if (shortSnippet != null) {
                        val values = ContentValues()
                        values.put("snippet", shortSnippet)

                        if (account.syncStateProvider.update(NoteProviderUris.Snippets.CONTENT_URI, values, "note_guid=?", arrayOf(query!!.getString(0))) == 0) {
                            values.put("usn", query!!.getInt(1))
                            account.syncStateProvider.insert(NoteProviderUris.Snippets.CONTENT_URI, values)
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

        // Logs the elapsed time in milliseconds for both passes together.
        LOG.debug(newBuilderWith("moveSnippetToDB()::took").append(System.currentTimeMillis() - currentTimeMillis).append("ms").toString(), null)

    }

}
