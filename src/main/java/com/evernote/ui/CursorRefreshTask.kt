/*
 * Background half of a full cursor refresh. It builds a new note list helper, recomputes whether
 * deletion is allowed, and brings the selected notebook up to date when an update guid is pending
 * for it. It then posts a CursorRefreshUiRunnable that either installs the helper or reports the
 * sync failure.
 */
package com.evernote.ui

import com.evernote.util.AccountUpdateGuids

class CursorRefreshTask(
    val handler: MainHandler,
    val refresh: Boolean,
) : Runnable {
    override fun run() {
        val fragment = handler.fragment
        if (fragment.isDestroyed) {
            NoteListFragment.LOG5.debug("MSG_REFRESH_CURSOR: NEW_CURSOR -- mbExited so exit out", null)
            return
        }

        // The argument is true only while the fragment has no note adapter yet.
        val helper = fragment.createEntityHelper(fragment.noteAdapter == null)
        val accountCount = fragment.account.notebooks().countActiveNotebooks()
        fragment.deleteEnabled = accountCount > 1

        val selectedNotebookGuid = fragment.selectedNotebookGuid

        // The pending update guid is read and acted on while that notebook's guid is locked. With
        // no pending guid the notebook counts as valid; otherwise the linked or personal ensure
        // call's result decides.
        val notebookSyncValid = try {
            AccountUpdateGuids.getInstance().lock(selectedNotebookGuid)
            val notebookUpdateCount = AccountUpdateGuids.getInstance()
                .getUpdateGuid(fragment.account, selectedNotebookGuid)

            if (notebookUpdateCount != null) {
                // if notebook sync must be performed, run it
                if (fragment.isLinked) {
                    fragment.account.notebooks().ensureLinkedNotebook(notebookUpdateCount)
                } else {
                    fragment.account.notebooks().ensureNotebook(notebookUpdateCount, false)
                }
            } else {
                true
            }
        } finally {
            // The unlock runs in finally, so the lock is released even when an ensure call throws.
            // Unlock failures are swallowed and cannot replace the result or the ensure call's own
            // exception.
            try {
                AccountUpdateGuids.getInstance().unlock(selectedNotebookGuid)
            } catch (e: Exception) {
                // ignore
            }
        }
        // A false result is passed as notebookSyncError = true; the refresh flag travels as
        // task.refresh.
        fragment.mainHandler.post(CursorRefreshUiRunnable(this, !notebookSyncValid, helper))
    }
}
