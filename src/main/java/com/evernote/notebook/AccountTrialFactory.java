/*
 * Dagger factory that builds a new NotebookManager from the account supplied by its provider on
 * every get call.
 */
package com.evernote.notebook;

import com.evernote.client.AbstractAccount;

import javax.inject.Provider;

public final class AccountTrialFactory implements dagger.internal.Factory {
    private final Provider<AbstractAccount> accountProvider;

    public AccountTrialFactory(Provider<AbstractAccount> accountProvider) {
        this.accountProvider = accountProvider;
    }

    @Override
    public Object get() {
        return new NotebookManager(this.accountProvider.get());
    }
}
