/*
 * Wraps one note sync as a Runnable: it asks the owner's account's shared-notebook provider to
 * sync the stored guid with the stored flags, logging any throwable so nothing escapes run().
 */
package com.evernote.notelock;

class NoteSyncRunnable implements Runnable {
    final String guid;
    final boolean linked;
    final boolean business;
    final NoteLockManager.LocalNoteLockManager owner;

    NoteSyncRunnable(NoteLockManager.LocalNoteLockManager owner, String guid, boolean linked, boolean business) {
        this.owner = owner;
        this.guid = guid;
        this.linked = linked;
        this.business = business;
    }

    @Override
    public void run() {
        try {
            this.owner.account.getSharedNotebookProvider().syncNote(this.guid, this.linked, this.business);
        } catch (Throwable th2) {
            NoteLockManager.log.error(th2, null);
        }
    }
}
