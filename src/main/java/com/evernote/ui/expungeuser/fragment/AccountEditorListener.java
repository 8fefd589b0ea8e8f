/*
 * Submits the account screen when the user confirms the name field, by an Enter or Done key press
 * or by the soft keyboard's Done action.
 */
package com.evernote.ui.expungeuser.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class AccountEditorListener implements TextView.OnEditorActionListener{
    final VerifyAccountFragment fragment;
    AccountEditorListener(VerifyAccountFragment fragment) {
        this.fragment=fragment;
    }
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean ret = event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE);
        // A null event, as sent for an IME Done action, still submits; returning true marks the
        // action as handled.
        if (ret || event == null && actionId == EditorInfo.IME_ACTION_DONE) {
            VerifyAccountFragment.submit(fragment);
            return true;
        }
        return false;
    }
}
