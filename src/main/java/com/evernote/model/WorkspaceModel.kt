/*
 * Holds one workspace row and converts it three ways: to a Workspace object, to ContentValues for
 * writing, and back from a cursor. asContentValues and fromCursor use the same column names. Nulls
 * are skipped on write, and a missing or null column reads back as null, so a model written and
 * read back keeps its nullable fields. The two restriction fields are packed into ints on write
 * and unpacked by the matching converter on read.
 */
package com.evernote.model

import android.content.ContentValues
import android.database.Cursor
import com.evernote.account.Notebook
import com.evernote.workspace2.Workspace
import com.evernote.workspace2.WorkspaceRestrictions
import com.evernote.workspace2.WorkspaceType
import com.evernote.client.RestrictionsConverter
import com.evernote.render.DbSchedulers

/**
 * guid, usn and isDirty have no default and must be given. The var fields, such as name and
 * isDirty, can be changed after construction.
 */
data class WorkspaceModel(
        val guid: String,
        val contactId: Int? = null,
        var name: String? = null,
        var backingNotebookGuid: String? = null,
        val serviceCreated: Long? = null,
        val serviceUpdated: Long? = null,
        val userId: Int? = null,
        val usn: Int,
        val sharingUpdateCounter: Int? = null,
        val workspaceRestrictions: WorkspaceRestrictions? = null,
        val notebookRestrictions: Notebook? = null,
        var workspaceUpdateCount: Int? = null,
        var needsCatchUp: Boolean? = null,
        var isDirty: Boolean,
        var descriptionText: String? = null,
        var workspaceType: WorkspaceType? = null
) {
    /**
     * Copies only the guid, name, description and type; a null name, description or type leaves
     * that Workspace property as constructed.
     */
    fun asWorkspace() = Workspace().apply {
        guid = this@WorkspaceModel.guid
        this@WorkspaceModel.name?.let { this.name = it }
        this@WorkspaceModel.descriptionText?.let { this.descriptionText = it }
        this@WorkspaceModel.workspaceType?.let { this.workspaceType = it }
    }

    fun asContentValues() = ContentValues().apply {
        put("guid", guid)
        contactId?.let { put("contact_id", it) }
        name?.let { put("name", it) }
        backingNotebookGuid?.let { put("backing_notebook_guid", it) }
        serviceCreated?.let { put("service_created", it) }
        serviceUpdated?.let { put("service_updated", it) }
        userId?.let { put("user_id", it) }
        // usn and is_dirty are always written, unlike the nullable fields. is_dirty goes in as a
        // Boolean, and fromCursor reads it back as an int.
        put("usn", usn)
        sharingUpdateCounter?.let { put("sharing_update_counter", it) }
        // Workspace restrictions go through RestrictionsConverter, notebook restrictions through
        // DbSchedulers. Both are stored as ints.
        workspaceRestrictions?.let { put("workspace_restrictions",
            RestrictionsConverter.toInt(it)) }
        notebookRestrictions?.let { put("notebook_restrictions", DbSchedulers.fromNotebookRestrictions(it)) }
        workspaceUpdateCount?.let { put("workspace_update_count", it) }
        needsCatchUp?.let { put("needs_catch_up", it) }
        descriptionText?.let { put("description_text", it) }
        workspaceType?.let { put("workspace_type", it.value) }
        put("is_dirty", isDirty)
    }

    companion object {
        /**
         * Reads a workspaces row written by asContentValues; a missing or null column leaves the
         * field null.
         */
        fun fromCursor(cursor: Cursor): WorkspaceModel {
            fun index(column: String) = cursor.getColumnIndex(column).takeIf { it >= 0 && !cursor.isNull(it) }
            fun string(column: String) = index(column)?.let { cursor.getString(it) }
            fun int(column: String) = index(column)?.let { cursor.getInt(it) }
            fun long(column: String) = index(column)?.let { cursor.getLong(it) }
            return WorkspaceModel(
                    guid = cursor.getString(cursor.getColumnIndexOrThrow("guid")),
                    contactId = int("contact_id"),
                    name = string("name"),
                    backingNotebookGuid = string("backing_notebook_guid"),
                    serviceCreated = long("service_created"),
                    serviceUpdated = long("service_updated"),
                    userId = int("user_id"),
                    usn = int("usn") ?: 0,
                    sharingUpdateCounter = int("sharing_update_counter"),
                    workspaceRestrictions = int("workspace_restrictions")?.let { RestrictionsConverter.toWorkspaceRestrictions(it) },
                    notebookRestrictions = int("notebook_restrictions")?.let { DbSchedulers.toNotebookRestrictions(it) },
                    workspaceUpdateCount = int("workspace_update_count"),
                    needsCatchUp = int("needs_catch_up")?.let { it != 0 },
                    isDirty = int("is_dirty") == 1,
                    descriptionText = string("description_text"),
                    workspaceType = int("workspace_type")?.let { WorkspaceType.findByValue(it) })
        }
    }
}
