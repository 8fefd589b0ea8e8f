/*
 * Dialog button handler that starts the authentication activity for the fragment's account and
 * expects the result back in that fragment.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.content.Intent;

class LinkedInAuthClickListener implements DialogInterface.OnClickListener {

    final ContextPreferenceFragment preferenceFragment;

    LinkedInAuthClickListener(final ContextPreferenceFragment preferenceFragment) {
        this.preferenceFragment = preferenceFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        ContextPreferenceFragment.LOGGER.debug("showLinkedInAuthenticationDialog - onClick called", null);
        ContextPreferenceFragment preferenceFragment = this.preferenceFragment;
        // Without an attached activity the intent cannot be started, so the click is logged and
        // dropped.
        if (preferenceFragment.activity == null) {
            ContextPreferenceFragment.LOGGER.error("showLinkedInAuthenticationDialog - getActivity() returned null; aborting", null);
            return;
        }
        Intent i = LinkedInAuthActivity.createIntent(preferenceFragment.getAccount());
        // Request code 9 is what the fragment's result callback receives when the started activity
        // finishes.
        preferenceFragment.startActivityForResult(i, 9);
    }
}
