package com.evernote.ui.templates.gallery

import com.evernote.util.QuickSendSaver

internal class NoteSaveListener(
    private val applier: TemplateApplier,
    private val space: TemplateApplier.SpaceArgument?,
    private val allDone: Boolean,
) : QuickSendSaver.SaveListener {
    override fun onFinish(error: String?, noteGuid: String?, done: Boolean) {
        if (p.a.b.a(4, null)) {
            p.a.b.d(4, null, null, "Template applier saved note, error=" + error
                    + ", noteGuid=" + noteGuid + ", done=" + done)
        }
        // Keeps only the first result, so the guid and flag reported at the end come from the
        // first note saved.
        if (applier.savedNoteGuid == null) {
            applier.savedNoteGuid = noteGuid
            applier.allNotesDone = allDone
        }
        applier.applyNext(space)
    }
}
