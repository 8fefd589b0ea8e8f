/*
 * Starts password verification when the user presses the keyboard's Done action in the fragment's
 * password field, by casting the fragment's presenter to VerifyPasswordPresenterImpl.
 */
package com.evernote.ui.expungeuser.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evernote.ui.expungeuser.presenter.VerifyPasswordPresenterImpl;

class PasswordEditorActionListener implements TextView.OnEditorActionListener
{

    private final VerifyPasswordFragment fragment;

    PasswordEditorActionListener(final VerifyPasswordFragment _fragment)
    {
        fragment = _fragment;
    }

    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent)
    {
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            ((VerifyPasswordPresenterImpl) fragment.presenter).verifyCredentials();
        }

        // Returning false leaves the action unconsumed, so the editor's default handling for it
        // still runs.
        return false;
    }
}
