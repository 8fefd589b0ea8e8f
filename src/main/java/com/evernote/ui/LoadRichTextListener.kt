/*
 * Once the composer is ready, builds an attachment map from the fragment note's resources and
 * loads rich text with it. On any exception the error text is passed to onRichTextSaved instead.
 */
package com.evernote.ui

import com.evernote.note.composer.richtext.RichTextComposer

internal class LoadRichTextListener(private val task: ExistingNoteLoadTask) : RichTextComposer.RichTextReadyListener {
    override fun onRichTextReady() {
        try {
            val list = task.fragment.note.getResources()
            NewNoteFragment.logger.debug("initExistingNoteFromSavedInstance(): setRichTextFromNote", null)
            task.fragment.loadRichText(task.fragment.getAttachmentMap(list))
        } catch (e: Exception) {
            NewNoteFragment.logger.error("Couldn't load note", e)
            task.fragment.onRichTextSaved(e.toString())
        }

    }
}
