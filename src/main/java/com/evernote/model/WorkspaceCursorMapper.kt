/*
 * Builds a WorkspaceModel from the cursor's current row. Each column is read by its name, and the
 * stored integer codes for restrictions and workspace type are turned into their model objects.
 */
package com.evernote.model

import android.database.Cursor
import com.evernote.client.RestrictionsConverter
import com.evernote.render.DbSchedulers
import com.evernote.workspace2.WorkspaceType

/**
 * The cursor must already be positioned on a row, and the caller keeps ownership of it. is_dirty
 * reads as true only for the exact value 1, so both 0 and 2 give false.
 */
fun fromCursor(c: Cursor): WorkspaceModel {
    // The two parameters after the notebook restrictions keep their default values
    val workspace = WorkspaceModel(
        c.getString(c.getColumnIndex("guid")),
        c.getInt(c.getColumnIndex("contact_id")),
        c.getString(c.getColumnIndex("name")),
        c.getString(c.getColumnIndex("backing_notebook_guid")),
        c.getLong(c.getColumnIndex("service_created")),
        c.getLong(c.getColumnIndex("service_updated")),
        c.getInt(c.getColumnIndex("user_id")),
        c.getInt(c.getColumnIndex("usn")),
        c.getInt(c.getColumnIndex("sharing_update_counter")),
        RestrictionsConverter.toWorkspaceRestrictions(c.getInt(c.getColumnIndex("workspace_restrictions"))),
        DbSchedulers.toNotebookRestrictions(c.getInt(c.getColumnIndex("notebook_restrictions"))),
        isDirty = c.getInt(c.getColumnIndex("is_dirty")) == 1,
        descriptionText = c.getString(c.getColumnIndex("description_text")),
        workspaceType = WorkspaceType.findByValue(c.getInt(c.getColumnIndex("workspace_type")))
    )

    return workspace
}
