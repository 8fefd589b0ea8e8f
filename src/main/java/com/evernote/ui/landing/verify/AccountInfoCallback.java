/*
 * Receives looked-up login info for an account, or null when the lookup failed.
 */
package com.evernote.ui.landing.verify;

import com.evernote.auth.LoginInfo;

public interface AccountInfoCallback {
    void onAccountInfo(LoginInfo loginInfo);
}
