/*
 * Handles dialog cancel, not dismiss: on cancel it sets the new-note fragment's dialogCancelled
 * flag, the same effect as NewNoteCancelListener.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NewNoteDismissListener implements DialogInterface.OnCancelListener {
    final NewNoteFragment fragment;

    NewNoteDismissListener(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.fragment.dialogCancelled = true;
    }
}
