package com.evernote.workspace

/**
 * An entry of a workspace's content list (a notebook or a note), known by its guid.
 */
abstract class NotebookProto(name: String, open val guid: String, updatedOn: Long)
