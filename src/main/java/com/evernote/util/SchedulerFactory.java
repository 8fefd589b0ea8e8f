/*
 * Dagger factory that returns a new AccountPreferences on each get call, built from the current
 * account and WorkspaceFlagSet; both providers are queried per call, not at construction.
 */
package com.evernote.util;

import com.evernote.client.AbstractAccount;
import com.evernote.settings.WorkspaceFlagSet;

public final class SchedulerFactory
    implements dagger.internal.Factory
{

    public SchedulerFactory(javax.inject.Provider<AbstractAccount> accountSource, javax.inject.Provider<WorkspaceFlagSet> flagSetSource)
    {
        accountProvider = accountSource;
        helperProvider = flagSetSource;
    }

    @Override
    public Object get()
    {
        return new AccountPreferences(accountProvider.get(), helperProvider.get());
    }

    private final javax.inject.Provider<AbstractAccount> accountProvider;
    private final javax.inject.Provider<WorkspaceFlagSet> helperProvider;
}
