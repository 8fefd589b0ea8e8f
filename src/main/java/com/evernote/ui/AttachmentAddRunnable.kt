/*
 * Applies a replacement attachment built by AttachmentCreator. The composer swaps the existing
 * attachment for the new one, and the fragment's size tracking, replace notification and
 * last-activity time are updated only when that swap succeeds.
 */
package com.evernote.ui

import com.evernote.note.composer.Attachment

internal class AttachmentAddRunnable(
        private val creator: com.evernote.ui.AttachmentCreator,
        private val attachment: Attachment) : Runnable {
    override fun run() {
        val fragment = creator.fragment
        val existing = creator.existing
        if (fragment.composer.replaceAttachment(existing, attachment)) {
            fragment.addNoteAttachmentSize2(attachment.mime, attachment.length)
            // existing is non-null here because AttachmentCreator posts this runnable only in its
            // existing != null branch.
            fragment.onAttachmentReplaced(existing!!.mime, creator.modified)
            fragment.touchLastActivity()
        }
    }
}
