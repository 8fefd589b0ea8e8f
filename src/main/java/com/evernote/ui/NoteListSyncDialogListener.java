package com.evernote.ui;

import android.content.DialogInterface;

import app.db.repo.VelviTraNoteRepository;

import java.util.HashMap;

/**
 * Confirms the sync dialog 2103 by loading states for the selected notes and handing them to
 * NoteListMapSubscriber.
 */
class NoteListSyncDialogListener implements DialogInterface.OnClickListener {
    final NoteListFragment fragment;

    NoteListSyncDialogListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is removed before the asynchronous load starts.
        fragment.betterRemoveDialog(2103);
        HashMap map = new HashMap<>();
        HashMap secondMap = new HashMap<>();
        // Work on a copy of the selected notes
        new VelviTraNoteRepository().loadNoteStates(new HashMap<>(fragment.selectedNoteMap))
                .subscribe(new NoteListMapSubscriber(fragment, map, secondMap));
    }

}
