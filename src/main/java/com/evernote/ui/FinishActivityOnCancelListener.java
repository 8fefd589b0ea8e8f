/*
 * Dialog cancel listener that finishes the given activity whenever the dialog is cancelled, for
 * example by the back key or a touch outside it.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class FinishActivityOnCancelListener implements DialogInterface.OnCancelListener {
    final StandardDialogActivity host ;
    final Activity activity ;

    FinishActivityOnCancelListener(StandardDialogActivity host, Activity activity) {
        this.host = host ;
        this.activity = activity ;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
