/*
 * Sends one preference update to the note store for the activity's account, mapping the business
 * notebook key to an empty list. It then stores the value returned as the preferences USN and
 * clears the cached preferences and their timestamp. Success or failure is reported by posting
 * DoneToastRunnable or FailedToastRunnable to the activity's UI thread.
 */
package com.evernote.ui

import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.render.EvernoteStoreUtils
import com.evernote.sharing2.NoteStoreClient

class BusinessNotebookSyncRunnable(val listener: TestPreferenceClickListener) : Runnable {
    override fun run() {
        val prefs = HashMap<String, List<String>>()
        // This key mapped to an empty list is the only preference sent.
        prefs["evernote.business.notebook"] = ArrayList()

        try {
            val session = EvernoteService.getSession2(
                    Evernote.getAppContext(),
                    listener.activity.account.info())

            var client: NoteStoreClient? = null
            try {
                client = session.getSyncConnection().getNoteStoreClient()
                val data = client.updatePreferences(session.authenticationToken, prefs)

                val info = listener.activity.account.info()
                info.setPreferencesUsn(data)
                info.setCachedPreferences(null)
                info.setCachedPreferencesTimestamp(null)
                listener.activity.runOnUiThread(DoneToastRunnable(this))
            } finally {
                // The client is closed only if it was obtained; a failure in getSession2 goes
                // straight to the catch, so the failure toast is shown either way.
                if (client != null) {
                    EvernoteStoreUtils.closeQuietly(client)
                }
            }

        } catch (ex: Exception) {
            listener.activity.runOnUiThread(FailedToastRunnable(this))
        }
    }
}
