/*
 * Supplies the note list fragment's skittles controller on each call, so the caller sees whichever
 * controller the fragment holds at that moment.
 */
package com.evernote.ui;

import com.evernote.ui.skittles.SkittleController;

class NoteListSkittlesProvider implements EvernoteFragment.SkittleProvider {
    final NoteListFragment fragment;

    NoteListSkittlesProvider(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public SkittleController getSkittle() {
        return this.fragment.skittles;
    }
}
