package com.evernote.audio.record

import android.content.Context
import android.view.ViewGroup
import com.evernote.audio.record.bean.RecordMark
import java.io.File

/**
 * The note editor's audio recorder (RecordingPanel): shown over the editor, it records into a
 * file and keeps the marks that the user sets meanwhile.
 */
interface AudioRecorder {
    /** Starts a recording; start runs once it runs, stop once it ended. */
    fun start(context: Context, start: Runnable, stop: Runnable, time: Long)

    fun stop()

    /** Ends the recording and gives its file; null when none was recorded. */
    fun stopAndGetFile(context: Context?): File?

    /** Ends the recording and drops it. */
    fun cancelRecording()

    /** The marks set while recording, in order. */
    fun getMarks(): MutableList<RecordMark>

    fun show(viewGroup: ViewGroup)

    /** Hides the recorder (a recording that still runs is ended and kept). */
    fun dismiss()

    fun onRecordingStarted()

    fun onRecordingStopped()

    fun onDestroy()
}
