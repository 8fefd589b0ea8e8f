package com.evernote.notelock;

class NoteSyncRunnable implements Runnable {
    final String guid;
    final boolean linked;
    final boolean business;
    final NoteLockManager.LocalNoteLockManager owner;

    NoteSyncRunnable(NoteLockManager.LocalNoteLockManager localNoteLockManager, String str, boolean z10, boolean z11) {
        this.owner = localNoteLockManager;
        this.guid = str;
        this.linked = z10;
        this.business = z11;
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
