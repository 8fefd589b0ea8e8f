/*
 * Lets Enter or D-pad centre on the password field start credential verification through the
 * fragment's presenter.
 */
package com.evernote.ui.expungeuser.fragment;

import android.view.KeyEvent;
import android.view.View;

import com.evernote.ui.expungeuser.presenter.VerifyPasswordPresenterImpl;

class PasswordKeyListener implements View.OnKeyListener{
    final VerifyPasswordFragment fragment;
    PasswordKeyListener(VerifyPasswordFragment fragment) {
        this.fragment=fragment;
    }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Only key-down starts verification, but key-up is consumed too, so neither event
            // reaches the field.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                ((VerifyPasswordPresenterImpl)fragment.presenter).verifyCredentials();
            }
            return true;
        }
        return false;
    }
}
