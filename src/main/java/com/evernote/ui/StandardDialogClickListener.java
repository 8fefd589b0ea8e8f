/*
 * Dialog button listener that, for any button index, finishes the standard dialog activity through
 * finishWithResult, passing the stored activity and two true flags.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class StandardDialogClickListener implements DialogInterface.OnClickListener
{

    final StandardDialogActivity dialogActivity;

    final Activity activity;

    StandardDialogClickListener(StandardDialogActivity dialogActivity, Activity activity)
    {
        this.dialogActivity = dialogActivity;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int i)
    {
        dialogActivity.finishWithResult(activity, true, true);
    }
}
