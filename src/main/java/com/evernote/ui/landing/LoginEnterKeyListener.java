/*
 * Key listener that signs in on Enter or D-pad centre.
 */
package com.evernote.ui.landing;

import android.view.KeyEvent;
import android.view.View;

class LoginEnterKeyListener implements View.OnKeyListener {
    final LoginFragment loginFragment;
    LoginEnterKeyListener(LoginFragment loginFragment) { this.loginFragment = loginFragment; }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
             || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Both keys are consumed on down and on up, but sign-in runs only on down, so one
            // press signs in once.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                loginFragment.signIn();
            }
            return true;
        }
        return false;
    }
}
