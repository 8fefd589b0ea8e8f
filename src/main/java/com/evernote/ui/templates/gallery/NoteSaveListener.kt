/*
 * Handles one note save result and moves the template apply chain on to the next note.
 */
package com.evernote.ui.templates.gallery

import com.evernote.util.QuickSendSaver
import logging.core.Logger

internal class NoteSaveListener(
    private val applier: TemplateApplier,
    private val space: TemplateApplier.SpaceArgument?,
    private val allDone: Boolean,
) : QuickSendSaver.SaveListener {
    override fun onFinish(error: String?, noteGuid: String?, done: Boolean) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "Template applier saved note, error=" + error
                    + ", noteGuid=" + noteGuid + ", done=" + done)
        }
        // Only a callback that finds no guid yet records one, along with the flag given at
        // construction; a null noteGuid leaves the slot open for a later note.
        if (applier.savedNoteGuid == null) {
            applier.savedNoteGuid = noteGuid
            applier.allNotesDone = allDone
        }
        applier.applyNext(space)
    }
}
