package com.evernote.ui;

import i.a.k0.a;

/**
 * Forwards completion to the fragment's note-updated handler.
 */
class NewNoteUpdateRunnable implements a {

    NewNoteUpdateRunnable(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    final NewNoteFragment fragment;

    @Override
    public void run() {
        this.fragment.onNoteUpdated();
    }
}
