/*
 * Runnable that, each time it runs, calls copyNoteLink on the CeNoteFragment given to its
 * constructor.
 */
package com.evernote.ui.note;

class CeNoteRefreshRunnable implements Runnable {
    CeNoteRefreshRunnable(CeNoteFragment ceNoteFragment) {
        this.fragment = ceNoteFragment;
    }

    final CeNoteFragment fragment;

    @Override
    public void run() {
        fragment.copyNoteLink();
    }
}
