/*
 * Runnable wrapper that calls uploadNextPending on the new-note fragment, so the call can be
 * scheduled.
 */
package com.evernote.ui;

class NewNoteRunnable implements Runnable {

    final NewNoteFragment newNoteFragment;

    NewNoteRunnable(final NewNoteFragment newNoteFragment) {
        this.newNoteFragment = newNoteFragment;
    }

    @Override
    public void run() {
        newNoteFragment.uploadNextPending();
    }
}
