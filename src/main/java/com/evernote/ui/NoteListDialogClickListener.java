/*
 * Handles a click on any button of dialog 2135 like a cancel: the dialog is removed and the
 * activity is finished, whichever button was pressed.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NoteListDialogClickListener implements DialogInterface.OnClickListener {
    final NoteListFragment fragment;

    NoteListDialogClickListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.betterRemoveDialog(2135);
        this.fragment.finishActivity();
    }
}
