/*
 * Dagger factory that builds a new TemporaryTokenProvider on every get() call. Each call pulls a
 * user-store client, an account and a scheduler from its three providers at that moment. Every
 * instance therefore gets whatever those providers return at the time of the call.
 */
package com.evernote.sync;

import com.evernote.client.AbstractAccount;
import com.evernote.auth.UserStoreClient;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class SyncServiceFactory implements dagger.internal.Factory {
    private final Provider<UserStoreClient> userStoreProvider;
    private final Provider<AbstractAccount> accountProvider;
    private final Provider<Scheduler> dispatcherProvider;

    public SyncServiceFactory(Provider<UserStoreClient> userStoreProvider,
                              Provider<AbstractAccount> accountProvider,
                              Provider<Scheduler> dispatcherProvider) {
        this.userStoreProvider = userStoreProvider;
        this.accountProvider = accountProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    /**
     * Returns Object because the implemented Factory is used without a type argument.
     */
    @Override
    public Object get() {
        return new TemporaryTokenProvider(
                userStoreProvider.get(),
                accountProvider.get(),
                dispatcherProvider.get());
    }
}
