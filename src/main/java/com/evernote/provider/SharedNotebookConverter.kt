/*
 * Turns the current row of a shared-notebook cursor into a RemoteNotebook, reading each field by
 * its column name.
 */
package com.evernote.provider

import android.database.Cursor
import com.evernote.database.type.RemoteNotebook
import com.evernote.sync.query.CursorConverter

class SharedNotebookConverter : CursorConverter<RemoteNotebook> {

    /**
     * Reads only the row the cursor is on and never moves the cursor, so the caller must position
     * it first. The share_key column fills sharedNotebookGlobalId.
     */
    override fun convert(c: Cursor): RemoteNotebook {
        return RemoteNotebook(
                remoteSource = c.getInt(c.getColumnIndex("remote_source")),
                guid = c.getString(c.getColumnIndex("guid")),
                notebookGuid = c.getString(c.getColumnIndex("notebook_guid")),
                shareName = c.getString(c.getColumnIndex("share_name")),
                stack = c.getString(c.getColumnIndex("stack")),
                usn = c.getInt(c.getColumnIndex("usn")),
                notebookUsn = c.getInt(c.getColumnIndex("notebook_usn")),
                sharedNotebookGlobalId = c.getString(c.getColumnIndex("share_key")),
                permissions = c.getInt(c.getColumnIndex("permissions")))
    }
}
