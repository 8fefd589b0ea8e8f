/*
 * When the dialog is cancelled, sets the settings activity's canceled flag to true and its enabled
 * flag to false, together.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class SmartNotebookCancelListener implements DialogInterface.OnCancelListener {
    final SmartNotebookSettingsActivity activity;

    SmartNotebookCancelListener(SmartNotebookSettingsActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        this.activity.canceled = true;
        this.activity.enabled = false;
    }
}
