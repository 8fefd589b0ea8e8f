/*
 * Deferred task that calls the activity's finishSave with the flag captured when the task was
 * built.
 */
package com.evernote.ui;

class GoRunnable implements Runnable{
    final AutoSavingNoteActivity activity ;
    final boolean flag ;

    GoRunnable(AutoSavingNoteActivity activity, boolean flag) {
        this.activity = activity ;
        this.flag = flag ;
    }

    @Override
    public void run() {
        activity.finishSave(flag) ;
    }
}
