package com.evernote.android.account.wrapper;

import com.evernote.android.account.AccountManager;

public final class AccountWrapperFactory implements f.c.b {
    private final j.a.a<AccountManager> accountProvider;

    public AccountWrapperFactory(j.a.a<AccountManager> providerSource) {
        this.accountProvider = providerSource;
    }

    @Override
    public Object get() {
        return new AccountWrapper(this.accountProvider.get());
    }
}
