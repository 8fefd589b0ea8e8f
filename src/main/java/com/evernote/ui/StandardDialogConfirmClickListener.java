/*
 * Confirm-button listener. It resets the reintroduceCardsDuration preference, records the dialog
 * close and finishes the activity, in that order.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.AppPrefs;

class StandardDialogConfirmClickListener implements View.OnClickListener {


    final StandardDialogActivity activity;


    StandardDialogConfirmClickListener(StandardDialogActivity activity) {
        this.activity = activity;
    }


    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        AppPrefs.reintroduceCardsDuration.reset();
        StandardDialogActivity.recordDialogClosed(activity);
        activity.finish();
    }
}
