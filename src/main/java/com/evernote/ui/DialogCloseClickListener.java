/*
 * Close-button listener for the standard dialog. It records the close through recordDialogClosed,
 * then finishes the activity.
 */
package com.evernote.ui;

import android.view.View;

class DialogCloseClickListener implements View.OnClickListener {


    final StandardDialogActivity activity;


    DialogCloseClickListener(StandardDialogActivity activity) {
        this.activity = activity;
    }


    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        StandardDialogActivity.recordDialogClosed(activity);
        activity.finish();
    }
}
