/*
 * Posted by AudioStopRunnable when the recorded file has zero length; it only dismisses the
 * progress dialog.
 */
package com.evernote.ui

internal class AudioEmptyRunnable(val stop: AudioStopRunnable) : Runnable {
    override fun run() {
        stop.fragment.dismissProgressDialog()
    }
}
