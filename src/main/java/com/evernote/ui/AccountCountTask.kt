/*
 * Counts active notebooks in the background; with more than one, onPostExecute enables deletion
 * and sends message 7 to the fragment's main handler, while a false or null result changes
 * nothing.
 */
package com.evernote.ui

import android.os.AsyncTask

class AccountCountTask(private val fragment: NoteListFragment) : AsyncTask<Void, Void, Boolean>() {
    override fun doInBackground(vararg params: Void?): Boolean {
        val count = fragment.account.notebooks().countActiveNotebooks()
        return count > 1
    }

    override fun onPreExecute() {
        // no-op
    }

    override fun onPostExecute(result: Boolean?) {
        if (result == true) {
            fragment.mainHandler.sendEmptyMessage(7)
            fragment.deleteEnabled = true
        }
    }
}
