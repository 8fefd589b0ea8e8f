package app.note.wave

import com.evernote.note.composer.Attachment

interface AttachmentListener {
    /**
     * Values may be null when the attachment has no numeric data.
     */
    fun onAttachment(id: String, attachment: Attachment, values: List<Double>?)
}
