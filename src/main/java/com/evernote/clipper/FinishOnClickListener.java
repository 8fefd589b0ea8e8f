/*
 * Click listener that finishes the given education dialog activity, used for both its OK button
 * and its root view.
 */
package com.evernote.clipper;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
    final ClipperEducationDialogActivity activity;

    FinishOnClickListener(final ClipperEducationDialogActivity clipperEducationDialogActivity) {
        this.activity = clipperEducationDialogActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
