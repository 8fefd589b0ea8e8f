/*
 * Saves the note after a voice recording is added to the editor, using the handler's draft setting
 * and callback, then ends editing when the handler asks to finish.
 */
package com.evernote.ui;

class VoiceRecordingSaveTask implements Runnable {
    final NewNoteFragment.InsertSaveHandler owner;

    VoiceRecordingSaveTask(NewNoteFragment.InsertSaveHandler handler) {
        this.owner = handler;
    }

    public void run() {
        NewNoteFragment.logger.debug("Voice recording added to editor, saving now .. ", null);
        NewNoteFragment.InsertSaveHandler saveHandler = this.owner;
        saveHandler.fragment.saveNote(false, saveHandler.saveDrafts, saveHandler.callback);
        if (this.owner.finish) {
            this.owner.recorder.finishEditing();
        }
    }
}
