/*
 * Builds a NotebookModel from a cursor row for either a linked or a personal notebook, and the
 * isLinked flag picks the column names and which fields apply. Each value is read directly by
 * column index, with no check for a missing column or SQL null. The result goes to the constructor
 * by position, in declaration order.
 */
package com.evernote.model

import android.database.Cursor
import com.evernote.android.room.notebook.NotebookPrivilege

object NotebookModelFactory {

    @JvmStatic
    fun fromCursor(cursor: Cursor, isLinked: Boolean): NotebookModel {
        // For a linked row the notebook_guid column becomes guid and the row's own guid column
        // becomes remoteGuid; personal rows leave remoteGuid null.
        val guid = cursor.getString(cursor.getColumnIndex(when (isLinked) {
            true -> "notebook_guid"
            else -> "guid"
        }))

        val isRemote = isLinked
        val remoteGuid = when (isLinked) {
            true -> cursor.getString(cursor.getColumnIndex("guid"))
            else -> null
        }

        val name = cursor.getString(cursor.getColumnIndex(when (isLinked) {
            true -> "share_name"
            else -> "name"
        }))

        // Linked rows read usn from notebook_usn instead of usn.
        val usn = cursor.getInt(cursor.getColumnIndex(when (isLinked) {
            true -> "notebook_usn"
            else -> "usn"
        }))

        // Flags here are true only when the stored int is exactly 1, so a stored 2 reads as false.
        val dirty = (cursor.getInt(
            cursor.getColumnIndex("dirty")
        ) == 1)

        val stack = cursor.getString(cursor.getColumnIndex("stack"))

        // For a linked row, offline is derived from sync_mode and is true only when it equals
        // NotebookPrivilege.ALL.value; personal rows read the offline column.
        val offline = when (isLinked) {
            true -> (cursor.getInt(
                cursor.getColumnIndex("sync_mode"))
                    == NotebookPrivilege.ALL.value)
            else -> (cursor.getInt(cursor.getColumnIndex("offline"))
                    == 1)
        }

        val published = (cursor.getInt(cursor.getColumnIndex(when (isLinked) {
            true -> "published_to_business"
            else -> "published"
        }))) == 1

        // Published uri and description, deleted and size are null for linked rows, while syncMode
        // and permissions are null for personal rows.
        val publishedUri = when (isLinked) {
            true -> null
            else -> cursor.getString(cursor.getColumnIndex("published_uri"))
        }

        val publishedDescription = when (isLinked) {
            true -> null
            else -> cursor.getString(cursor.getColumnIndex("published_description"))
        }

        val noteCount = cursor.getInt(cursor.getColumnIndex("note_count"))
        val nbOrder = cursor.getLong(cursor.getColumnIndex("nb_order"))

        val deleted = when (isLinked) {
            true -> null
            else -> (cursor.getInt(cursor.getColumnIndex("deleted")) == 1)
        }

        val size = when (isLinked) {
            true -> null
            else -> cursor.getInt(cursor.getColumnIndex("size"))
        }

        val downloaded = (cursor.getInt(cursor.getColumnIndex("downloaded"))
                == 1)
        val syncMode = when (isLinked) {
            true -> cursor.getInt(cursor.getColumnIndex("sync_mode"))
            else -> null
        }

        val permissions = when (isLinked) {
            true -> cursor.getInt(cursor.getColumnIndex("permissions"))
            else -> null
        }

        val nameStringGroup = cursor.getString(cursor.getColumnIndex("name_string_group"))
        val nameNumVal = cursor.getInt(cursor.getColumnIndex("name_num_val"))
        val stackStringGroup = cursor.getString(cursor.getColumnIndex("stack_string_group"))
        val stackNumVal = cursor.getInt(cursor.getColumnIndex("stack_num_val"))

        return NotebookModel(guid, isRemote, remoteGuid, name, usn, dirty, stack, offline,
                published, publishedUri, publishedDescription, noteCount, nbOrder, deleted,
                size, downloaded, syncMode, permissions, nameStringGroup, nameNumVal,
                stackStringGroup, stackNumVal)
    }
}
