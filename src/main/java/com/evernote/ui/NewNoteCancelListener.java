/*
 * Records on the new-note fragment that its dialog was cancelled by setting dialogCancelled; it
 * reacts to cancel only.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NewNoteCancelListener implements DialogInterface.OnCancelListener {
    final NewNoteFragment fragment;

    NewNoteCancelListener(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.fragment.dialogCancelled = true;
    }
}
