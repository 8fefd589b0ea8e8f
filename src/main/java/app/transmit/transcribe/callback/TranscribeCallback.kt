package app.transmit.transcribe.callback

import android.content.Context

/** What the user is told while a transcription is asked for and answered. */
interface TranscribeCallback {
    fun showSyncTip(message: String)

    fun showPermissionTip(message: String)

    fun onNetworkUnavailable()

    fun onTranscribeSuccess(context: Context, soundMarkPath: String?)

    fun onTranscribeRejected()

    fun onNoteNotReady(noteGuid: String)

    fun onTranscribeLimited(data: String?)

    fun onTranscribeFailed()
}
