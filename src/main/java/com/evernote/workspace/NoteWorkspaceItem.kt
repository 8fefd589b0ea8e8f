/*
 * A note entry with a name, guid and update time.
 */
package com.evernote.workspace

data class NoteWorkspaceItem(val name: String, override val guid: String, val updatedOn: Long) : NotebookProto(name, guid, updatedOn)
