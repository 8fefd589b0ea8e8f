/*
 * Updates a note list dialog's message text and positive button.
 */
package com.evernote.ui;

class NoteListDialogUpdateRunnable implements Runnable {

    NoteListDialogUpdateRunnable(NoteListDialogHelper.DialogHolder holder, String text) {
        this.holder = holder;
        this.text = text;
    }
    final NoteListDialogHelper.DialogHolder holder;
    final String text;

    @Override
    public void run() {
        // The fragment is held weakly; if it is gone or detached, nothing is updated.
        EvernoteFragment fragment = this.holder.fragmentRef.get();
        if (fragment == null || !fragment.isAttachedToActivity()) {
            return;
        }
        this.holder.messageView.setText(this.text);
        // A non-null text is shown (0, VISIBLE) and disables the positive button; null hides the
        // message (4, INVISIBLE, keeping its space) and enables the button.
        this.holder.messageView.setVisibility(this.text != null ? 0 : 4);
        this.holder.positiveButton.setEnabled(this.text == null);
    }
}
