package com.evernote.ui

import com.evernote.note.composer.Attachment

internal class AttachmentSaveSubscriber(
        private val creator: com.evernote.ui.AttachmentCreator,
        private val attachment: Attachment) : i.a.f_2 {

    /**
     * Runs once the attachment request completes: updates the size total and activity time, then
     * signals completion.
     */
    override fun c(downstream: i.a.d_2) {
        creator.fragment.addNoteAttachmentSize2(attachment.mime, attachment.length)
        creator.fragment.touchLastActivity()

        downstream.onComplete()
    }
}
