package com.evernote.ui.landing.verify;

import com.evernote.auth.LoginInfo;
import com.evernote.ui.helper.BootstrapProfileManager;

public class AccountInfoFetcher {
    /**
     * Does the lookup on an io scheduler and delivers the result on the main thread. Errors go to
     * the shared error consumer, so the callback runs on success only.
     */
    public void fetchAccountInfo(String username, final AccountInfoCallback callback) {
        BootstrapProfileManager.getInstance().getBootstrapWrapper().fetchLoginInfo(username).E(i.a.q0.a.c()).v(i.a.h0.b.a.b()).C(new i.a.k0.f_2() {
            @Override
            public void accept(Object o) throws Exception {
                LoginInfo loginInfo = (LoginInfo) o;
                callback.onAccountInfo(loginInfo);
            }
        }, i.a.l0.b.a.e_4);
    }
}
