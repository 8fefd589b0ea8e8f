package com.evernote.sync;

import com.evernote.client.AbstractAccount;
import com.evernote.auth.UserStoreClient;

import i.a.a0;

import javax.inject.Provider;

public final class SyncServiceFactory implements f.c.b {
    private final Provider<UserStoreClient> userStoreProvider;
    private final Provider<AbstractAccount> accountProvider;
    private final Provider<a0> dispatcherProvider;

    public SyncServiceFactory(Provider<UserStoreClient> userStoreProvider,
                              Provider<AbstractAccount> accountProvider,
                              Provider<a0> dispatcherProvider) {
        this.userStoreProvider = userStoreProvider;
        this.accountProvider = accountProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    @Override
    public Object get() {
        return new TemporaryTokenProvider(
                userStoreProvider.get(),
                accountProvider.get(),
                dispatcherProvider.get());
    }
}
