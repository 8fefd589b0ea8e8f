/*
 * When the note-open progress dialog is cancelled, finishes the activity if the composer isn't
 * ready; otherwise only the dialog goes away.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NoteOpenCancelListener implements DialogInterface.OnCancelListener {

    final NewNoteFragment fragment;

    NoteOpenCancelListener(NewNoteFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        NewNoteFragment.logger.debug("DLG_NOTE_OPEN_PROGRESS::onCancel", null);
        if (!fragment.isComposerReady()) {
            fragment.finishActivity();
        }
    }
}
