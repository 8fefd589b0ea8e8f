package com.evernote.ui.dialog;

import android.view.View;

/**
 * Cancel button of the quick note: drops what was typed and closes without saving.
 */
class RecognizerSettings implements View.OnClickListener {
    final QuickNoteDialogActivity activity;

    RecognizerSettings(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.cancelReminder();
    }
}
