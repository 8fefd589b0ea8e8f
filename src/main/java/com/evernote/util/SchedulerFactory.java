package com.evernote.util;

import com.evernote.client.AbstractAccount;
import com.evernote.settings.WorkspaceFlagSet;

public final class SchedulerFactory
    implements f.c.b
{

    /**
     * Each get call builds a new AccountPreferences from the current values of both providers.
     */
    public SchedulerFactory(j.a.a<AbstractAccount> accountSource, j.a.a<WorkspaceFlagSet> flagSetSource)
    {
        accountProvider = accountSource;
        helperProvider = flagSetSource;
    }

    @Override
    public Object get()
    {
        return new AccountPreferences(accountProvider.get(), helperProvider.get());
    }

    private final j.a.a<AbstractAccount> accountProvider;
    private final j.a.a<WorkspaceFlagSet> helperProvider;
}
