/*
 * Dialog button handler that closes the standard dialog activity through finishWithResult, passing
 * the parent activity and the fixed flags false and true.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {
    final StandardDialogActivity activity;
    final Activity parentActivity;

    DialogConfirmListener(StandardDialogActivity standardDialogActivity, Activity activity) {
        this.activity = standardDialogActivity;
        this.parentActivity = activity;
    }

    /**
     * The index of the pressed button is ignored.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finishWithResult(this.parentActivity, false, true);
    }
}
