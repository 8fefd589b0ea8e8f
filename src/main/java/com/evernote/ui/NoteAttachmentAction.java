/*
 * Rx action that opens the attachment dialog and sets the note fragment as its target.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.ui.note.CeNoteFragment;

import io.reactivex.functions.Action;

class NoteAttachmentAction implements Action {

    final NewNoteFragment newNoteFragment;

    NoteAttachmentAction(final NewNoteFragment newNoteFragment) {
        this.newNoteFragment = newNoteFragment;
    }

    @Override
    public void run() throws Exception {
        NewNoteFragment f = newNoteFragment;
        // Skipped once the fragment has exited or is no longer attached, because the dialog needs
        // the activity's fragment manager.
        if (!f.mbIsExited && f.isAttachedToActivity()) {
            // A CeNoteFragment always offers recording. Any other fragment offers it only while it
            // is not already recording, so recording=true gives false.
            boolean showRecording = !(f instanceof CeNoteFragment) ? !f.recording : true;
            NewNoteFragment f_2 = newNoteFragment;
            EvernoteFragmentActivity activity = (EvernoteFragmentActivity) f_2.mActivity;
            NoteAttachmentDialog dialog = new NoteAttachmentDialog();
            dialog.setTargetFragment(f_2, 0);
            Bundle args = new Bundle();
            args.putBoolean("EXTRA_SHOW_RECORDING", showRecording);
            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), "NoteAttachmentDialog");
        }
    }
}
