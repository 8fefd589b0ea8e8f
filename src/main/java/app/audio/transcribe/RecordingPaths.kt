package app.audio.transcribe

import com.evernote.Evernote
import java.io.File

/** Where the note editor's recorder writes: one WAV file a recording, under the app's files. */
class RecordingPaths private constructor() {
    private var recordingPath = ""

    /** Names the file of a new recording after [name] and makes its folder. */
    fun newRecording(name: String): String {
        val dir = File(Evernote.getAppContext().filesDir, "recordings")
        dir.mkdirs()
        recordingPath = File(dir, "$name.wav").path
        return recordingPath
    }

    /** The file of the latest recording; empty before the first. */
    fun getRecordingPath(): String = recordingPath

    companion object {
        @JvmStatic
        val instance = RecordingPaths()
    }
}
