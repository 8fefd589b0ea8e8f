/*
 * Handles a dialog button press by starting an update of the app through AppInstaller, then
 * closing the given activity.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.evernote.common.util.AppInstaller;

class UpdateAppOnClickListener implements DialogInterface.OnClickListener {
    final StandardDialogActivity host ;
    final Activity activity ;

    UpdateAppOnClickListener(StandardDialogActivity host, Activity activity) {
        this.host = host ;
        this.activity = activity ;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button pressed is not checked; the update starts while the activity is still open,
        // and only then does it finish.
        AppInstaller.updateCurrentApp(activity);
        activity.finish();
    }
}
