/*
 * Snackbar lifecycle callback for the note list. It tells the fragment's skittles when a snackbar
 * is shown or dismissed, and only then hands the event to the base callback.
 */
package com.evernote.ui;

import com.google.android.material.snackbar.Snackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

class NoteListSnackbarCallback extends BaseTransientBottomBar.BaseCallback {

    final NoteListFragment fragment ;

    NoteListSnackbarCallback(NoteListFragment fragment) {
        this.fragment = fragment ;
    }

    @Override
    public void onDismissed(Object transientBottomBar, int event) {

        // The cast assumes this callback is only registered on a Snackbar; any other type
        // throws ClassCastException.
        Snackbar snackbar = (Snackbar) transientBottomBar;
        fragment.skittles.onSnackbarDismissed();
        super.onDismissed(snackbar, event);

    }

    @Override
    public void onShown(Object transientBottomBar) {
        // Same cast as in onDismissed; the skittles are told before the base callback runs.
        Snackbar snackbar = (Snackbar) transientBottomBar;
        fragment.skittles.onSnackbarShown();
        super.onShown(snackbar);
    }
}
