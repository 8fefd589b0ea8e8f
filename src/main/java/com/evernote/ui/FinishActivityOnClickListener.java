/*
 * Dialog button listener that finishes the given activity on any click: the which argument is
 * ignored, so every button has the same effect.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class FinishActivityOnClickListener implements DialogInterface.OnClickListener {
    final StandardDialogActivity host ;
    final Activity activity ;

    FinishActivityOnClickListener(StandardDialogActivity host, Activity activity) {
        this.host = host ;
        this.activity = activity ;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
