/*
 * Flat-map step in the account check: given the bootstrap info, it asks whether the stored
 * username exists and passes the resulting LoginInfo on to VerifyAccountSuccessConsumer.
 */
package com.evernote.ui.expungeuser.presenter;

import com.evernote.client.BootstrapSession;

import com.evernote.auth.LoginInfo;

import io.reactivex.Single;
import io.reactivex.functions.Function;

class AuthenticateFunction implements Function<Object, Single<LoginInfo>> {
    final String username;

    AuthenticateFunction(VerifyAccountPresenterImpl presenter, String username) {
        this.username = username;
    }

    @Override
    public Single<LoginInfo> apply(Object o) throws Exception {
        return ((BootstrapSession.BootstrapInfo) o).checkEmailExists(username);
    }
}
