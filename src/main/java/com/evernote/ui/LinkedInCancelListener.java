/*
 * Click listener for the cancel button of the LinkedIn authentication dialog; it only writes a
 * debug log line.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class LinkedInCancelListener implements DialogInterface.OnClickListener {
    LinkedInCancelListener(ContextPreferenceFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ContextPreferenceFragment.LOGGER.debug("showLinkedInAuthenticationDialog - onClick for cancel button called", null);
    }

}
