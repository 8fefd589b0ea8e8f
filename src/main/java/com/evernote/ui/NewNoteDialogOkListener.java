/*
 * Dialog OK handler: removes the fragment's tutorial dialog by id and records
 * formattingTutorialShown as true.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.SpotlightDialog;

class NewNoteDialogOkListener extends SpotlightDialog.DialogCallbacks {

    final NewNoteFragment fragment;

    NewNoteDialogOkListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.betterRemoveDialog(3412);
        fragment.formattingTutorialShown = true;
    }
}
