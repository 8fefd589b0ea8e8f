/*
 * Starts sign-in on the Bob landing fragment when the keyboard submits.
 */
package com.evernote.ui.landing;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class BobLandingEditorActionListener implements TextView.OnEditorActionListener {
    final BobLandingFragment fragment;

    BobLandingEditorActionListener(BobLandingFragment fragment) { this.fragment = fragment; }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Signs in on a key-down Enter, on any key-down event whose action is Done, or on Done
        // with no event, as a soft keyboard sends it. A key-up event returns false, so one press
        // never signs in twice.
        if ((event != null
            && event.getAction() == KeyEvent.ACTION_DOWN
            && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE))
                || (event == null && actionId == EditorInfo.IME_ACTION_DONE)) {
            this.fragment.signIn();
            return true;
        }
        return false;
    }
}
