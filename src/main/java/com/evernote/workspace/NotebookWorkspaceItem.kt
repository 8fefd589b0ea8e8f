/*
 * A notebook entry with its notes and a flag marking the backing notebook.
 */
package com.evernote.workspace

data class NotebookWorkspaceItem(val name: String, override val guid: String, val updatedOn: Long,
                                 val notes: List<NoteWorkspaceItem>,
                                 val isBackingNotebook: Boolean) : NotebookProto(name, guid, updatedOn)
