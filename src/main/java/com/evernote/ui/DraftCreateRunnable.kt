/*
 * Creates the draft note and keeps any exception's text instead of rethrowing. It then judges
 * success by draft state and note readiness and posts DraftCreatedRunnable with both results to
 * the fragment's handler.
 */
package com.evernote.ui

import android.content.Intent

internal class DraftCreateRunnable(val fragment: NewNoteFragment<*>, val intent: Intent?) : Runnable {
    override fun run() {
        var errorMessage: String? = null
        var saveUnsuccessful: Boolean
        try {
            fragment.createDraftNote(true)
        } catch (e: Exception) {
            NewNoteFragment.logger.error("Draft creation failure" + e.toString(), e)
            errorMessage = e.toString()
        }
        // Computed even after an exception, so a failed creation still reads as saved if both
        // checks pass.
        saveUnsuccessful = !fragment.checkDraftState(false) || !fragment.isNoteReady()

        fragment.mHandler.post(DraftCreatedRunnable(this, saveUnsuccessful, errorMessage))
    }
}
