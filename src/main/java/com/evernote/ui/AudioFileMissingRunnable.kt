/*
 * Posted by AudioStopRunnable when the recorded file is null or does not exist; it only dismisses
 * the progress dialog.
 */
package com.evernote.ui

internal class AudioFileMissingRunnable(val stop: AudioStopRunnable) : Runnable {
    override fun run() {
        stop.fragment.dismissProgressDialog()
    }
}
