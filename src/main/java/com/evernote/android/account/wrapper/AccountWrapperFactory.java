/*
 * Builds an AccountWrapper around the AccountManager from the injected provider, and asks the
 * provider again on every get() call instead of holding one manager.
 */
package com.evernote.android.account.wrapper;

import com.evernote.android.account.AccountManager;

public final class AccountWrapperFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<AccountManager> accountManagerProvider;

    public AccountWrapperFactory(javax.inject.Provider<AccountManager> accountManagerProvider) {
        this.accountManagerProvider = accountManagerProvider;
    }

    @Override
    public Object get() {
        return new AccountWrapper(this.accountManagerProvider.get());
    }
}
