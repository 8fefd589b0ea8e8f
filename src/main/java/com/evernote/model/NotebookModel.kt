/*
 * Holds one notebook row as an immutable value with every field nullable. It builds that value
 * from a cursor over either the local notebooks table or the remote one, and the isRemote flag
 * chooses the column names.
 */
package com.evernote.model

import android.database.Cursor

/**
 * Every property defaults to null, so a model built by hand can set only the fields it needs.
 */
data class NotebookModel(
    val guid: String? = null,
    val isRemote: Boolean? = null,
    val remoteGuid: String? = null,
    val name: String? = null,
    val usn: Int? = null,
    val dirty: Boolean? = null,
    val stack: String? = null,
    val offline: Boolean? = null,
    val published: Boolean? = null,
    val publishedUri: String? = null,
    val publishedDescription: String? = null,
    val noteCount: Int? = null,
    val nbOrder: Long? = null,
    val deleted: Boolean? = null,
    val size: Int? = null,
    val downloaded: Boolean? = null,
    val syncMode: Int? = null,
    val permissions: Int? = null,
    val nameStringGroup: String? = null,
    val nameNumVal: Int? = null,
    val stackStringGroup: String? = null,
    val stackNumVal: Int? = null
) {
    companion object {
        /**
         * Reads a row of remote_notebooks (isRemote) or notebooks by column name; a column the
         * row lacks, or a null value, leaves the field null.
         */
        fun fromCursor(cursor: Cursor, isRemote: Boolean): NotebookModel {
            // Returns the column index only when the column exists and holds a non-null value; the
            // string, int and long helpers build on it, so a missing column never throws.
            fun index(column: String) = cursor.getColumnIndex(column).takeIf { it >= 0 && !cursor.isNull(it) }
            fun string(column: String) = index(column)?.let { cursor.getString(it) }
            fun int(column: String) = index(column)?.let { cursor.getInt(it) }
            fun long(column: String) = index(column)?.let { cursor.getLong(it) }
            return NotebookModel(
                    guid = string("guid"),
                    isRemote = isRemote,
                    remoteGuid = if (isRemote) string("notebook_guid") else null,
                    name = string(if (isRemote) "share_name" else "name"),
                    usn = int("usn"),
                    dirty = int("dirty")?.let { it != 0 },
                    stack = string("stack"),
                    offline = int("offline")?.let { it != 0 },
                    published = int("published")?.let { it != 0 },
                    publishedUri = string("published_uri"),
                    publishedDescription = string("published_description"),
                    noteCount = int("note_count"),
                    nbOrder = long("nb_order"),
                    deleted = int("deleted")?.let { it != 0 },
                    size = int("size"),
                    downloaded = int("downloaded")?.let { it != 0 },
                    syncMode = int("sync_mode"),
                    permissions = int("permissions"),
                    nameStringGroup = string("name_string_group"),
                    nameNumVal = int("name_num_val"),
                    stackStringGroup = string("stack_string_group"),
                    stackNumVal = int("stack_num_val"))
        }
    }
}
