/*
 * Runnable that, each time it runs, asks the find-in-note control's fragment to refresh its
 * toolbar title.
 */
package com.evernote.ui.note;

class UpdateNoteRunnable implements Runnable {
    UpdateNoteRunnable(CeNoteFragment.FindInNoteControl findInNoteControl) {
        updateTask = findInNoteControl;
    }

    final CeNoteFragment.FindInNoteControl updateTask;

    @Override
    public void run() {
        updateTask.getFragment().updateToolbarTitle();
    }
}
