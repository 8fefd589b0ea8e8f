/*
 * Settings dialog cancel listener. It logs the cancel and removes managed dialog 3 so the activity
 * drops its saved instance, then finishes the activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class PostItCancelListener implements DialogInterface.OnCancelListener {
    final PostItSettingsActivity activity ;

    PostItCancelListener(PostItSettingsActivity activity) {
        this.activity = activity ;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        PostItSettingsActivity.logger.debug("finishing activity cancelled", null);
        activity.removeDialog(3);
        activity.finish() ;
    }
}
