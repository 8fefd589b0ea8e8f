/*
 * Runs as the step after a new attachment's request completes. When subscribed, it records the
 * attachment's mime and length with the fragment, touches last activity and completes at once.
 */
package com.evernote.ui

import com.evernote.note.composer.Attachment

internal class AttachmentSaveSubscriber(
        private val creator: com.evernote.ui.AttachmentCreator,
        private val attachment: Attachment) : io.reactivex.CompletableSource {

    override fun subscribe(downstream: io.reactivex.CompletableObserver) {
        creator.fragment.addNoteAttachmentSize2(attachment.mime, attachment.length)
        creator.fragment.touchLastActivity()

        downstream.onComplete()
    }
}
