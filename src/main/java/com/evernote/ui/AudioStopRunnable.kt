/*
 * Stops the audio recorder and checks its output before attaching. A stop failure, a missing file
 * or an empty file each end the flow early and run the optional callback. For the two file cases
 * it also posts a runnable that dismisses the progress dialog. A valid file is counted toward the
 * attachment size, given a title and passed to AudioAttachRunnable on the fragment's handler,
 * which takes over running the callback.
 */
package com.evernote.ui

import android.net.Uri
import app.text.logConcatWarning
import com.evernote.AppPrefs.TestPrefs
import com.obnevio.supernote.note.SuperNoteFragment
import java.io.File
import java.text.DateFormat
import java.util.Date

internal class AudioStopRunnable(val fragment: NewNoteFragment<*>, internal val runnable: Runnable?) : Runnable {

    override fun run() {
        // Test-only delay of 3000 ms before stopping; an interrupt only ends the wait.
        if (TestPrefs.ceDelayStopRecord.isEnabled()) {
            try {
                Thread.sleep(3000)
            } catch (ignore: InterruptedException) {
            }
        }
        var file: File? = null
        try {
            fragment.onStopRecording()
            file = fragment.audioRecorder.stopAndGetFile(fragment.appContext)
        } catch (e: Exception) {
            // On a stop failure the recording state is reset, and no dialog-dismissing runnable is
            // posted.
            fragment.resetRecordingState()
            NewNoteFragment.logger.error("stopRecord exception", e)
            runnable?.run()
            return
        }

        if (file == null || !file!!.exists()) {
            NewNoteFragment.logger.error("Failed to retrieve audio file", null)
            fragment.mHandler.post(AudioFileMissingRunnable(this))
            runnable?.run()
            return
        }
        // imageUri serves as a hand-off. It is set here, then read and cleared before posting, so
        // the field is null again once the attach runnable is queued.
        fragment.imageUri = Uri.fromFile(file)

        val fileSize = file!!.length()
        // Only positive sizes go on to be attached; a zero-length file counts as empty.
        if (fileSize <= 0) {
            NewNoteFragment.logger.error("Audio file length is 0, aborting", null)
            fragment.mHandler.post(AudioEmptyRunnable(this))
            runnable?.run()
            return
        }

        NewNoteFragment.logger.info("########## created new audio file=" + fragment.imageUri, null)

        fragment.addNoteAttachmentSize2("audio/wav", fileSize)

        /*
            Super notes take the file name as title, other notes the current date and time.
        */
        val title = if (fragment is SuperNoteFragment) file!!.name else DateFormat.getDateTimeInstance().format(Date())
        logConcatWarning("Setting title to: ", title, NewNoteFragment.logger, null)

        val imageUri = fragment.imageUri
        fragment.imageUri = null

        fragment.mHandler.post(AudioAttachRunnable(this, imageUri, title, fileSize))
    }
}
