/*
 * Flat-map step in the account check that keeps fetched bootstrap info and fails the chain when
 * the fetch yields null.
 */
package com.evernote.ui.expungeuser.presenter;

import com.evernote.client.BootstrapSession;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import kotlin.Pair;

/**
 * Turns the fetched bootstrap info into a Single of it.
 */
class AccountLookupMapper implements Function {

    AccountLookupMapper(VerifyAccountPresenterImpl verifyAccountPresenter) {
    }

    @Override
    public Object apply(Object info) throws Exception {
        BootstrapSession.BootstrapInfo bootstrapInfo = (BootstrapSession.BootstrapInfo) info;
        // A null value becomes an error Single, so VerifyAccountErrorConsumer shows the auth-issue
        // message.
        return bootstrapInfo != null ? Single.just(bootstrapInfo) : Single.error(new NullPointerException());
    }
}
