/*
 * Factory that, on each get call, builds a new PrefsCleaner from the Context and AccountManager
 * its two providers supply at that moment, so neither is fetched before get runs.
 */
package com.evernote.settings;

import android.content.Context;

import com.evernote.android.account.AccountManager;

import app.inject.Factory;
import javax.inject.Provider;

public final class RecognizerSettings implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<AccountManager> accountManagerProvider;

    public RecognizerSettings(Provider<Context> contextProvider, Provider<AccountManager> accountManagerProvider) {
        this.contextProvider = contextProvider;
        this.accountManagerProvider = accountManagerProvider;
    }

    @Override
    public Object get() {
        return new PrefsCleaner(contextProvider.get(), accountManagerProvider.get());
    }
}
