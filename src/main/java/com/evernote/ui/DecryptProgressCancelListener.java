/*
 * Cancels the fragment's running decrypt task when the decrypt progress dialog is cancelled, and
 * clears the reference so a later cancel does nothing.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class DecryptProgressCancelListener implements DialogInterface.OnCancelListener {
    final NewNoteFragment fragment;

    DecryptProgressCancelListener(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    public void onCancel(DialogInterface dialogInterface) {
        try {
            if (this.fragment.decryptTask != null) {
                this.fragment.decryptTask.cancel(true);
                this.fragment.decryptTask = null;
            }
        } catch (Exception e) {
            // Failures are only logged, so cancelling the dialog never throws.
            NewNoteFragment.logger.error("DLG_PROGRESS_DECRYPT::onCancel", e);
        }
    }
}
