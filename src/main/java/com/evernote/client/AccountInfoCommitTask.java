/*
 * Runs a pending preferences edit as a task, committing it only while the owning account is open.
 * The open check and the commit happen under the account's lock; if the account is closed, the
 * edit is logged and dropped.
 */
package com.evernote.client;

import android.content.SharedPreferences;

class AccountInfoCommitTask implements Runnable {
    final AbstractAccount account;
    final SharedPreferences.Editor editor;

    AccountInfoCommitTask(PrefsWithPendingEdits.PendingEditor pendingEditor, AbstractAccount account, SharedPreferences.Editor editor) {
        this.account = account;
        this.editor = editor;
    }

    @Override
    public void run() {
        synchronized (this.account.getLock()) {
            if (this.account.isOpen()) {
                this.editor.commit();
            } else {
                PrefsWithPendingEdits.LOG.warn("EDITING THE ACCOUNT INFO OF AN INVALID ACCOUNT. CHANGES WILL BE IGNORED.", null);
            }
        }
    }
}
