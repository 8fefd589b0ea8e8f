package app.note.wave

import com.evernote.note.composer.Attachment

interface AttachmentListener {
    /**
     * The id may be null when the caller has none to give.
     */
    fun onAttachment(id: String?, attachment: Attachment, values: List<Double>)
}
