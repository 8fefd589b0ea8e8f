/*
 * Submits registration when Enter is released.
 */
package com.evernote.ui.landing;

import android.view.KeyEvent;
import android.view.View;

class RegistrationEnterKeyListener implements View.OnKeyListener {
    final RegistrationFragment fragment;
    RegistrationEnterKeyListener(RegistrationFragment fragment) { this.fragment = fragment; }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-up Enter is consumed and the key-down passes on, so each press submits
        // once.
        if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() ==  KeyEvent.ACTION_UP) {
            fragment.submitRegistration();
            return true;
        }
        return false;
    }
}
