package com.evernote.ui.notebook;

import android.content.DialogInterface;

/**
 * Drops the "select stack" dialog once it closes, so that the next opening lists the stacks anew.
 */
class StackDismissListener implements DialogInterface.OnDismissListener {
    /** NotebookFragment's id of the "select stack" dialog. */
    private static final int DIALOG_SELECT_STACK = 83;

    private final NotebookFragment fragment;

    StackDismissListener(NotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.removeDialog(DIALOG_SELECT_STACK);
    }
}
