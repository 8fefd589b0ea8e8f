/*
 * Rx completion action that does nothing unless the attachment limit has been reached. When it
 * has, it shows dialog 3430, clears dialogShowing and hides the rich text editor.
 */
package com.evernote.ui;

import io.reactivex.functions.Action;

class NewNoteCompletionAction implements Action {

    final NewNoteFragment newNoteFragment;

    NewNoteCompletionAction(final NewNoteFragment newNoteFragment) {
        this.newNoteFragment = newNoteFragment;
    }

    @Override
    public void run() throws Exception {
        if (newNoteFragment.isAttachmentLimitReached()) {
            newNoteFragment.betterShowDialog(3430);
            newNoteFragment.dialogShowing = false;
            newNoteFragment.hideRichTextEditor();
        }
    }
}
