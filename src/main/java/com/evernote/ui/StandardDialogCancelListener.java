/*
 * Cancel listener that ends the standard dialog by calling finishWithResult with the given
 * activity and both flags set to false.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class StandardDialogCancelListener implements DialogInterface.OnCancelListener {


    final StandardDialogActivity dialogActivity;
    final Activity activity;


    StandardDialogCancelListener(StandardDialogActivity dialogActivity, Activity activity) {
        this.dialogActivity = dialogActivity;
        this.activity = activity;
    }


    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        dialogActivity.finishWithResult(activity, false, false);
    }
}
