/*
 * Builds an Attachment from either a draft resource or a URI and hands it on. A new attachment
 * gets a numbered filename and goes through the fragment's attachment request, after which
 * AttachmentSaveSubscriber updates size and activity. A replacement is instead posted to the
 * fragment handler as an AttachmentAddRunnable. Both helpers read fragment, existing and modified
 * back from this object. An IOException while building is logged and shown as a generic error
 * toast.
 */
package com.evernote.ui

import android.net.Uri
import android.widget.Toast
import app.text.concatTwo
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.util.StringHelper
import com.evernote.util.ToastUtils
import com.obnevio.voicenote.R
import java.io.IOException

internal class AttachmentCreator(
        internal val fragment: NewNoteFragment<*>,
        private val attachment: Attachment,
        internal val existing: Attachment?,
        private val draftResource: DraftResource?,
        private val uri: Uri?,
        private val length: Long,
        internal val modified: Long) : Runnable {

    override fun run() {
        var filename = attachment.filename
        // Only new attachments are renamed. The loop always appends a number starting at 1 and
        // stops at the first candidate for which getAttachmentByHash returns null. For example, if
        // the extension helper yields pdf, then scan.pdf becomes scan 1.pdf, or scan 2.pdf if the
        // first is already found.
        if (existing == null) {
            val ext = StringHelper.getFileExtension(filename)
            val fileExtension = if (ext == null) "" else concatTwo(".", ext)
            // Strips the extension so that the number goes before it; when there is no extension,
            // nothing is stripped.
            val name = filename.substring(0, filename.length - fileExtension.length)
            var i = 1
            do {
                filename = name + " " + i + fileExtension
                i++
            } while (fragment.composer.getAttachmentByHash(filename) != null)
        }
        try {
            var att: Attachment
            // draftResource takes precedence, and uri is used only when no draft resource was
            // given.
            if (draftResource == null) {
                att = Attachment(fragment.appContext, uri, 0, filename, attachment.mime, length, null, null)
            } else {
                att = Attachment(fragment.appContext, draftResource, 0, filename, attachment.mime, length, null)
            }
            // A new attachment goes through the request chain, with AttachmentSaveSubscriber
            // running after the request completes. A replacement is posted to the handler instead.
            if (existing == null) {
                fragment.createAttachmentRequest(att)
                    .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .andThen(AttachmentSaveSubscriber(this, att))
                    .subscribe();
            } else {
                fragment.mHandler.post(AttachmentAddRunnable(this, att))
            }
        } catch (e: IOException) {
            NewNoteFragment.logger.error("Failed to create attachment", e)
            ToastUtils.show(R.string.unknown_error, Toast.LENGTH_LONG, 0)
        }
     }
}
