/*
 * An RxJava Action that, when run, tells the note fragment that its note was updated.
 */
package com.evernote.ui;

import io.reactivex.functions.Action;

class NewNoteUpdateRunnable implements Action {

    NewNoteUpdateRunnable(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    final NewNoteFragment fragment;

    @Override
    public void run() {
        this.fragment.onNoteUpdated();
    }
}
