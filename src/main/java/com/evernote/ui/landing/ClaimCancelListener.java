/*
 * Finishes the claim-contact activity whenever the dialog it is set on is cancelled, so cancelling
 * that dialog also leaves the screen.
 */
package com.evernote.ui.landing;

import android.content.DialogInterface;

class ClaimCancelListener implements DialogInterface.OnCancelListener {
    final ClaimContactActivity activity;

    ClaimCancelListener(ClaimContactActivity claimContactActivity) {
        this.activity = claimContactActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
