/*
 * Cancel listener that just finishes the dialog activity. Unlike the close button, it does not
 * record that the dialog was closed.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class DialogCancelFinishListener implements DialogInterface.OnCancelListener {


    final StandardDialogActivity activity;


    DialogCancelFinishListener(StandardDialogActivity activity) {
        this.activity = activity;
    }


    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
