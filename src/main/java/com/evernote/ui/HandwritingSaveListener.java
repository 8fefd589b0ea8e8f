/*
 * After handwriting is inserted into the rich text editor, saves the note with the handler's draft
 * setting and callback, then ends editing if the handler asks to finish.
 */
package com.evernote.ui;

import com.evernote.note.composer.richtext.RichTextComposer;

class HandwritingSaveListener implements RichTextComposer.InsertListener {
    final NewNoteFragment.InsertSaveHandler owner;

    HandwritingSaveListener(NewNoteFragment.InsertSaveHandler handler) {
        this.owner = handler;
    }

    /**
     * The inserted flag is not checked, so the save runs either way.
     */
    public void onInserted(boolean inserted) {
        NewNoteFragment.logger.debug("Handwriting added to editor, saving now ...", null);
        NewNoteFragment.InsertSaveHandler saveHandler = this.owner;
        saveHandler.fragment.saveNote(false, saveHandler.saveDrafts, saveHandler.callback);
        if (this.owner.finish) {
            this.owner.recorder.finishEditing();
        }
    }
}
