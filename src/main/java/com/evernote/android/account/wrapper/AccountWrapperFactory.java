package com.evernote.android.account.wrapper;

import com.evernote.android.account.AccountManager;

public final class AccountWrapperFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<AccountManager> accountProvider;

    public AccountWrapperFactory(javax.inject.Provider<AccountManager> providerSource) {
        this.accountProvider = providerSource;
    }

    @Override
    public Object get() {
        return new AccountWrapper(this.accountProvider.get());
    }
}
