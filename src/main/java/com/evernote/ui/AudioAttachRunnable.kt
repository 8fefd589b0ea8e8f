/*
 * Final step of stopping an audio recording, posted by AudioStopRunnable. It dismisses the
 * recorder and builds a WAV Attachment for the recorded file. It then either keeps the URI and
 * runs the stop callback directly, or, for a RichTextComposerCe, requests the attachment and runs
 * the callback through AudioAttachAction when the request ends. An IOException from attach is
 * logged and toasted, and any pending rich-text change is then saved.
 */
package com.evernote.ui

import android.net.Uri
import android.widget.Toast
import com.evernote.help.PromoPrefs
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.util.FileUtils2
import com.evernote.util.ToastUtils
import com.evernote.util.callback.Consumer
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.voicenote.R
import java.io.IOException

internal class AudioAttachRunnable(
        val stop: AudioStopRunnable,
        private val uri: Uri?,
        private val title: String,
        private val length: Long) : Runnable {
    override fun run() {
        stop.fragment.audioRecorder.dismiss()
        val exception = attach()
        if (exception != null) {
            NewNoteFragment.logger.error("Failed to add attachment", exception)
            ToastUtils.show(R.string.unknown_error, Toast.LENGTH_LONG, 0)
        }
        // The promo flag is marked even when attaching failed.
        PromoPrefs.markShown(stop.fragment.appContext, "fd_new_audio")
        // Saves only when the rich text is marked dirty, and clears the flag first, so one call of
        // run saves at most once.
        if (stop.fragment.richTextDirty) {
            stop.fragment.richTextDirty = false
            stop.fragment.saveAndContinue(false)
        }
        NewNoteFragment.logger.info("########### audio save and added", null)
    }

    /**
     * Returns the IOException instead of throwing it so that run can log and toast it. On that
     * path the stop callback runs and the progress dialog is dismissed before returning.
     */
    private fun attach(): IOException? {
        val fragment = stop.fragment

        try {
            // the recorder writes a WAV file (RecordingPaths)
            val attachment = Attachment(fragment.appContext, uri, 2, title, "audio/wav", length, null, null)
            if (fragment is SuperNoteFragment) {
                // Only SuperNoteFragment attachments carry the recorder's marks.
                attachment.setRecordMarks(fragment.audioRecorder.getMarks())
            }

            // Within the size limit, the URI is kept and the callback runs directly. The dismiss
            // call is guarded so that an exception there does not escape attach.
            if (FileUtils2.isWithinSizeLimit(fragment.account.info(), fragment.attachmentSize, fragment.isNoteReadOnly())) {
                fragment.keepAudioUri(uri)
                stop.runnable?.run()
                try {
                    fragment.dismissProgressDialog()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                val composer = fragment.composer
                // For any other composer type this branch does nothing, and the stop callback is
                // not run.
                if (composer is RichTextComposerCe) {
                    if (composer.richTextBridge != null) {
                        // The selection result is ignored; once it arrives, the bridge confirms
                        // the audio mark.
                        composer.richTextBridge!!.requestSelection(object : Consumer<Int> {
                            override fun accept(result: Int?) {
                                composer.richTextBridge!!.confirmAudioMark()
                            }
                        })
                    }

                    // onErrorComplete turns a failed request into completion, so AudioAttachAction
                    // runs on both success and failure.
                    fragment.createAttachmentRequest(attachment).onErrorComplete().subscribe(AudioAttachAction(this))
                }
            }
        } catch (exception: IOException) {
            stop.runnable?.run()
            try { fragment.dismissProgressDialog() } catch (e: Exception) { e.printStackTrace() }
            return exception
        }

        return null
    }
}
