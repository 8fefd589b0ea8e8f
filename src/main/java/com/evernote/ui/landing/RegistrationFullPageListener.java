/*
 * Expands the registration screen to its full page. It sets the fragment's full-page flag,
 * rebuilds the page, then reports the fragment as shown.
 */
package com.evernote.ui.landing;

import android.view.View;

class RegistrationFullPageListener implements View.OnClickListener {
    final RegistrationFragment fragment;
    RegistrationFullPageListener(RegistrationFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        this.fragment.mShowFullRegisterPage = true;
        this.fragment.updateRegisterPage();
        this.fragment.fragmentWillBeShown(Boolean.TRUE);
    }
}
