/*
 * Deferred task that saves the note of the activity held by the given save wrapper.
 */
package com.evernote.ui;

class SaveNoteTask implements Runnable {
    final AutoSavingNoteActivity.SaveWrapper wrapper ;

    SaveNoteTask(AutoSavingNoteActivity.SaveWrapper wrapper) {
        this.wrapper = wrapper ;
    }

    @Override
    public void run() {
        wrapper.activity.saveNote() ;
    }
}
