/*
 * Completion action that refreshes the fragment through runAndRefresh, passing the stop step's
 * callback, once the audio attachment request ends.
 */
package com.evernote.ui

internal class AudioAttachAction(private val attach: AudioAttachRunnable) : io.reactivex.functions.Action {

    override fun run() {
        NewNoteFragment.runAndRefresh(attach.stop.fragment, attach.stop.runnable)
    }
}
