/*
 * Click handler that sends the registration back button to the host's onBackPressed. The host must
 * be LandingActivityV7.
 */
package com.evernote.ui.landing;

import android.view.View;

class RegistrationBackListener implements View.OnClickListener {
    final RegistrationFragment fragment;
    RegistrationBackListener(RegistrationFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        ((LandingActivityV7) fragment.activity).onBackPressed();
    }
}
