/*
 * When dialog 2135 is cancelled, removes it from the fragment and finishes the activity, the same
 * steps NoteListDialogClickListener takes.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NoteListCancelListener implements DialogInterface.OnCancelListener {
    final NoteListFragment fragment;

    NoteListCancelListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.fragment.betterRemoveDialog(2135);
        this.fragment.finishActivity();
    }

}
