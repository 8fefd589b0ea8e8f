package com.evernote.client

import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import app.util.BroadcastUtils
import com.evernote.Evernote
import com.evernote.android.room.types.NoteType
import com.evernote.account.Note
import com.evernote.edam.type.Resource
import com.evernote.location.Address
import com.evernote.location.Position
import com.evernote.provider.ContentWriter
import com.evernote.provider.NoteQueries
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.render.DbSchedulers
import com.evernote.ui.helper.NoteListHelper
import com.evernote.util.ProtectedDataUtil
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections

// Builds the content values that describe notes and their resources, and stores note resources,
// app data, shared notes, snippets and shortcuts.
open class NoteSyncWriter {

    companion object {

        protected val LOG: TaggedLogger = TaggedLogger.forClass(NoteSyncWriter::class.java)

        /**
         * All note location fields.
         */
        val ADDRESS_FIELDS = arrayOf(
            "city",
            "state",
            "country"
        )

        /**
         * Updates the stored resource with the given resource and marks it as not being dirty.
         *
         * @param account the account to which the resource belongs
         * @param oldGuid the guid under which the resource is stored
         * @param resource the resource to store
         */
        fun updateResource(account: AbstractAccount, session: BaseSession, connection: SyncConnection, oldGuid: String, resource: Resource) {
            var resVersionCursor: Cursor? = null
            try {
                resVersionCursor = account.notebookProvider.query(Uri.withAppendedPath(NoteProviderUris.Resources2.CONTENT_URI, oldGuid), arrayOf("usn", "dirty"), null, null, null)
                // Skips the write only when the stored row has the same USN as the incoming
                // resource and is not dirty; a dirty row or a newer USN falls through to the
                // update below.
                if (resVersionCursor?.moveToFirst() == true && resource.updateSequenceNum == resVersionCursor!!.getInt(0) && resVersionCursor.getInt(1) == 0) {
                    LOG.debug("updateResource()::we already have the latest usn & non dirty entry for this res", null)
                    return
                }
            } catch (e: Exception) {
                // Any failure while reading the stored version abandons the whole update, so
                // nothing is written and no broadcast is sent.
                return
            } finally {
                resVersionCursor?.close()
            }

            val cv = buildResourceContentValues(resource)
            cv.put("dirty", false)
            try {
                account.syncStateProvider.update(Uri.withAppendedPath(NoteProviderUris.Resources2.CONTENT_URI, oldGuid), cv, null, null)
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
                        NoteProviderUris.Resources2.CONTENT_URI,
                        arrayOf("guid"),
                        "guid=?",
                        arrayOf(resourceGuid),
                        null
                    )
                    // A failed rename is only recovered when a row already holds the new guid;
                    // with no such row the original SQLException propagates to the caller.
                    if (resourcesGuid == null || resourcesGuid!!.getCount() <= 0) {
                        // otherwise rethrow
                        throw e
                    } else {
                        LOG.error("Resource with guid ($resourceGuid) already exists, update it instead", null)
                        // The recovery path updates the row stored under the new guid, but does
                        // not run updateNoteAppData, so app data under the old guid is left as it
                        // was.
                        account.syncStateProvider.update(Uri.withAppendedPath(NoteProviderUris.Resources2.CONTENT_URI, resourceGuid), cv, null, null)
                        broadcastResourceUpdated(account, resource)
                    }

                } finally {
                    resourcesGuid?.close()
                }
            }

        }

        /**
         * Size is the note content length plus the byte length of every resource that has data;
         * for example 2,000 bytes of content plus resources of 5,000 and 3,000 bytes gives 10,000.
         * Resources without data add nothing.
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

        fun updateSharedNotes(account: AbstractAccount, note: Note) {
            // When the note carries no shared notes field, existing shared note rows are kept.
            // When the field is set, even to an empty list, all rows for the note are deleted
            // before the new ones are inserted.
            if (!note.isSetSharedNotes) {
                return
            }
            val list = ArrayList<ContentValues>()
            collectSharedNoteValues(note, list)
            val writer = ContentWriter.forAccount(account)
            writer.table("shared_notes")
            writer.where("note_guid=?", note.guid)
            writer.delete()
            for (values in list) {
                account.syncStateProvider.insertRow(values, NoteProviderUris.SharedNotes.CONTENT_URI)
            }
        }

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
            value.put("note_restrictions", DbSchedulers.toRestrictionFlags(oNote.restrictions))

            // important user based data (attributes)
            val attributes = oNote.attributes

            value.put("author", attributes.author)
            value.put("creator_id", attributes.creatorId)
            value.put("last_editor_id", attributes.lastEditorId)

            var lat = if (attributes.isSetLatitude) attributes.latitude else null
            var lon = if (attributes.isSetLongitude) attributes.longitude else null

            // Exactly 0,0 is treated as no location: both columns are stored as null and no
            // address lookup is made.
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

            // When a lookup is requested the address columns are nulled first, so a failed or
            // empty lookup clears any stale city, state or country.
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
            // subject_date is put here and then overwritten below, where it is nulled if not set.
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
            if (attributes.isSetReminderTime) {
                // Seconds and milliseconds are zeroed, so the due date has minute precision; for
                // example 10:15:42.500 is stored as 10:15:00.000 in the default time zone.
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
                if (attributes.isSetShareDate && oNote.isActive) {
                    value.put("note_share_date", attributes.shareDate)
                }
            } catch (e: Exception) {
                LOG.error("buildLinkedNoteValues()::error consumed", e)
            } finally {
                // The finally block always runs, so note_share_date and note_share_key end up null
                // even when the share date was put above; the put inside the try has no lasting
                // effect on the returned values.
                value.put("note_share_date", null as String?)
                value.put("note_share_key", null as String?)
            }

            return value
        }

        fun lookupAddressForPosition(a2: AbstractAccount, position: Position): Address? {
            if (position.isSet) {
                return lookupAddress(a2, position.latitude, position.longitude)
            }
            return null
        }

        /**
         * Finds an address close to the given latitude and longitude. This first looks at the
         * [NoteProviderUris.Notes.QUERY_URI] uri to find a valid address and if none is found, it looks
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
        fun lookupAddress(account: AbstractAccount, lat: Double, lng: Double): Address? {
            val la = lat.toString()
            val ln = lng.toString()
            // Matches notes whose rounded coordinates fall within ±0.0011 degrees. For example,
            // lat 51.5 matches stored values that round to between 51.4989 and 51.5011, which
            // after rounding to 3 decimals means 51.499 to 51.501.
            val range = "0.0011"
            val args = arrayOf(la, range, la, range, ln, range, ln, range)
            var query = NoteQueries.forUri(NoteProviderUris.Notes.QUERY_URI).projection(*ADDRESS_FIELDS)
                    .selection("(city IS NOT NULL OR state IS NOT NULL OR country IS NOT NULL) AND ROUND(latitude,3) between (? - ?) and (? + ?) AND ROUND(longitude,3) between (? - ?) and (? + ?)")
                    .selectionArgs(*args).query(account)
                    .convert(Address.CURSOR_CONVERTER)

            // Linked notes are searched only when no regular note nearby has an address.
            if (!query.isPresent()) {
                query = NoteQueries.forUri(NoteProviderUris.LinkedNotes.QUERY_URI).projection(*ADDRESS_FIELDS)
                        .selection("(city IS NOT NULL OR state IS NOT NULL OR country IS NOT NULL) AND ROUND(latitude,3) between (? - ?) and (? + ?) AND ROUND(longitude,3) between (? - ?) and (? + ?)")
                        .selectionArgs(*args).query(account)
                        .convert(Address.CURSOR_CONVERTER)
            }

            // This branch has no body, so the result is the same on every build.
            if (query.isPresent() && Evernote.isCustomBuild()) {
            }

            return query.orNull() as Address?
        }

        private fun updateShortcutsForGuid(account: AbstractAccount, oldGuid: String, oNote: Note) {
            // update new guid in shortcuts
            val values = ContentValues()
            values.put("identifier", oNote.guid)
            val rowUpdated = account.syncStateProvider.update(
                NoteProviderUris.Shortcuts.CONTENT_URI,
                values,
                "shortcut_type = ? AND identifier = ?",
                arrayOf(NoteType.NOTE.getValue(), oldGuid)
            )
            // Shortcut state is touched and the UI is notified only when a shortcut actually
            // pointed at the old guid.
            if (rowUpdated > 0) {
                account.sessionInfo.setShortcutsUpdateTime(System.currentTimeMillis())
                LOG.debug("shortcuts modified due to note guid changed, notifying ui...", null)
                account.connectionInfo.setShortcutsChanged(true)
                // notify that the shortcuts changed
                val shortcutsIntent = Intent("com.obnevio.voicenote.action.SHORTCUTS_UPDATED")
                BroadcastUtils.sendEvernoteBroadcast(Evernote.getAppContext(), shortcutsIntent)
            }
        }

        private fun buildResourceValues(resource: Resource): ContentValues {
            val cv = ContentValues()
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
        private fun buildResourceContentValues(resource: Resource): ContentValues {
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

        private fun updateNoteAppData(
            account: AbstractAccount,
            session: BaseSession,
            connection: SyncConnection,
            oldGuid: String,
            resource: Resource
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
            // With no stored key list for the old guid, the guid rename at the end is skipped,
            // because there are no app data rows to move.
            val lastKeys = getAppDataKeys(account, oldGuid, false) ?: run {
                guidChanged = false
                Collections.emptyList()
            }

            val newAppDataKeys = newKeys ?: Collections.emptySet()
            // If any old or new key is protected, values are fetched from the note store for every
            // added key and every kept key, not just the protected ones.
            var isProctedData = false
            for (key in lastKeys!!) {
                isProctedData = isProctedData or ProtectedDataUtil.isProtectedKey(key)
            }
            for (key in newAppDataKeys) {
                isProctedData = isProctedData or ProtectedDataUtil.isProtectedKey(key)
            }
            try {
                //add non existent keys

                for (key in newAppDataKeys) {
                    // Rows for added keys are inserted under the old guid; the rename step below
                    // then moves all rows for that guid to the new guid together.
                    if (!lastKeys!!.contains(key)) {
                        cv.clear()
                        cv.put("guid", oldGuid)
                        cv.put("key", key)
                        // fetch the value when any key holds protected data
                        if (isProctedData) {
                            val value =
                                connection.getNoteStore().getResourceApplicationDataEntry(session.getAuthenticationToken(), guid, key)
                            cv.put("value", value)
                        }
                        account.syncStateProvider.insert(NoteProviderUris.ResourceAppData.CONTENT_URI, cv)
                    }
                }
                //remove or update non existent keys

                for (key in lastKeys!!) {
                    // Keys present before but absent from the resource now are deleted. Kept keys
                    // are only refreshed when protected data is involved.
                    if (!newAppDataKeys.contains(key)) {
                        account.noteProvider.delete(
                            NoteProviderUris.ResourceAppData.CONTENT_URI,
                            "key=? AND guid =?",
                            arrayOf(key, oldGuid)
                        )
                    } else if (isProctedData) {
                        cv.clear()
                        val value = connection.getNoteStore().getResourceApplicationDataEntry(session.getAuthenticationToken(), guid, key)
                        cv.put("value", value)
                        account.syncStateProvider.update(
                            NoteProviderUris.ResourceAppData.CONTENT_URI,
                            cv,
                            "key=? AND guid =?",
                            arrayOf(key, oldGuid)
                        )
                    }
                }
                // This runs last so the inserts, deletes and updates above can all address rows by
                // oldGuid. The comparison ignores case, so a guid that differs only in case is not
                // renamed.
                if (guidChanged) {
                    cv.clear()
                    cv.put("guid", guid)
                    account.syncStateProvider.update(
                        NoteProviderUris.ResourceAppData.CONTENT_URI,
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
                // Logs both key sets for diagnosis, then rethrows so the caller's SQLException
                // handler in updateResource still sees the failure.
                throw e
            }

        }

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
            var restrictions = DbSchedulers.toRestrictionFlags(oNote.restrictions)

            try {
                // A note with no server restrictions that is listed as a cooperation space shared
                // note gets restriction flag 1. If the list type lookup throws, the server flags
                // are kept.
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

            // Same 0,0 rule as in buildLinkedNoteValues: this pair counts as an unset location.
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
                    // Unlike the linked note path, the address is written with false as the second
                    // argument.
                    location.writeToValues(cv, false)
                }
            }

            // altitude is put whether or not it is set, unlike latitude and longitude.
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

            // An active note with a share date stores it; an inactive note with a share date
            // leaves both share columns untouched; with no share date, both are nulled.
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
        fun clearSnippetForNote(account: AbstractAccount, guid: String) {
            val cv = ContentValues()
            cv.put("note_guid", guid)
            cv.putNull("snippet")
            // Upserts on note_guid, so a note without a snippet row gets one holding a null
            // snippet.
            account.syncStateProvider.upsert(cv, NoteProviderUris.Snippets.CONTENT_URI, "note_guid")

            // notify that the snippet changed
            val intent = Intent("com.obnevio.voicenote.action.ACTION_SNIPPET_UPDATED").apply { putExtra("guid", guid) }
            BroadcastUtils.sendEvernoteBroadcast(Evernote.getAppContext(), intent)
        }

        fun contentHashMatches(note: Note, otherContentHash: ByteArray?, otherContentLength: Long): Boolean {
            if (otherContentHash == null) {
                return false
            }
            val contentHash = note.contentHash
            // A null hash never matches. Lengths and hash sizes must agree before any bytes are
            // compared, which also keeps the index below in range for both arrays.
            if (note.contentLength.toLong() != otherContentLength || contentHash.size != otherContentHash.size) {
                return false
            }
            var i = contentHash.size
            // The bytes are compared from last to first, and the loop stops at the first
            // difference.
            while (i-- > 0) {
                if (contentHash[i] != otherContentHash[i]) {
                    return false
                }
            }
            return true
        }

    }
}
