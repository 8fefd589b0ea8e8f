/*
 * Handles the editor's Done button: it marks the fragment as processing, finishes editing, and
 * then shows the in-app message dialog for the note-done trigger only when the fragment says so.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.messages.MessageManager;

class DoneClickListener implements View.OnClickListener
{

    final NewNoteFragment fragment;

    DoneClickListener(NewNoteFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(View view)
    {
        fragment.isProcessing = true;
        fragment.finishEditing();
        if (fragment.shouldShowSuccessDialog()) {
            MessageManager.getInstance().showDialog(fragment.mActivity, fragment.getAccount(), com.evernote.messages.InAppMessage.Trigger.NOTE_DONE);
        }
    }
}
