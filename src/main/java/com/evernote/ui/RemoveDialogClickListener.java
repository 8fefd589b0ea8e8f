/*
 * Dialog click handler that removes the note list fragment's dialog 2103 through
 * betterRemoveDialog, whichever button was pressed.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class RemoveDialogClickListener implements DialogInterface.OnClickListener {

    final NoteListFragment noteListFragment;

    RemoveDialogClickListener(final NoteListFragment noteListFragment) {
        this.noteListFragment = noteListFragment;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        noteListFragment.betterRemoveDialog(2103);
    }
}
