/*
 * Supplies a new AccountManager on every get() call, through one shared factory instance.
 */
package com.evernote.android.account;

public final class AccountFactory implements dagger.internal.Factory {
    private static final AccountFactory INSTANCE = new AccountFactory();

    public static AccountFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return new AccountManager();
    }
}
