/*
 * Continues note initialization once the composer has loaded rich text. It starts editing with the
 * parsed note, resource map and flag stored on InitNoteTask. It then shows dialog 3409 for a
 * simple rich-text note whose attachment size has reached the account's note size limit, when the
 * flag and read-only checks also pass. Exceptions are logged and reported, not rethrown.
 */
package com.evernote.ui

import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.sync.flags.SyncFlags
import com.evernote.util.ErrorReporter

internal class InitNoteReadyListener(private val task: InitNoteTask) : RichTextComposer.RichTextReadyListener {
    override fun onRichTextReady() {
        try {
            task.fragment.startEditing2(task.note, task.resourceMap, task.startEditingFlag)
            val fragment = task.fragment
            if (fragment.isSimpleRichText && fragment.attachmentSize >= fragment.getAccount().getUserInfo()
                            .getNoteSizeLimit() && !SyncFlags.hasFlagBit4(fragment.attachmentCount) && !fragment.isReadOnlyNote()) {
                fragment.betterShowDialog(3409)
            }
        } catch (e: Exception) {
            NewNoteFragment.logger.error("initExistingNote()", e)
            ErrorReporter.reportException(e)
        }

    }
}
