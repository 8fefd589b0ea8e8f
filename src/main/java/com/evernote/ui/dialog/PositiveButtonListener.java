/*
 * Forwards a tap on the dialog's positive button to the activity's saveNote().
 */
package com.evernote.ui.dialog;

import android.view.View;

class PositiveButtonListener implements View.OnClickListener {
    final QuickNoteDialogActivity activity;

    PositiveButtonListener(QuickNoteDialogActivity quickNoteDialogActivity) {
        this.activity = quickNoteDialogActivity;
    }

    public void onClick(View view) {
        activity.saveNote();
    }
}
