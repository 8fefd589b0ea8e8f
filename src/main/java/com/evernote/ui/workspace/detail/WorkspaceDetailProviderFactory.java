package com.evernote.ui.workspace.detail;

import com.evernote.android.arch.common.clock.Clock;
import com.evernote.android.arch.common.clock.IdGenerator;
import com.evernote.client.AccountManager;
import com.evernote.util.AuthCookieManager;
import com.evernote.util.Features;

public final class WorkspaceDetailProviderFactory implements f.c.b {
    private final j.a.a<AccountManager> accountProvider;
    private final j.a.a<AuthCookieManager> utilProvider;
    private final j.a.a<Features> preferencesProvider;
    private final j.a.a<IdGenerator> sessionProvider;
    private final j.a.a<Clock> featureProvider;

    /**
     * Constructor argument order differs from field order: the third argument is the Clock and the
     * fifth the Features; callers must pass them in this positional order.
     */
    public WorkspaceDetailProviderFactory(j.a.a<AccountManager> providerSource, j.a.a<AuthCookieManager> providerSource2, j.a.a<Clock> providerSource3, j.a.a<IdGenerator> providerSource4, j.a.a<Features> providerSource5) {
        this.accountProvider = providerSource;
        this.utilProvider = providerSource2;
        this.featureProvider = providerSource3;
        this.sessionProvider = providerSource4;
        this.preferencesProvider = providerSource5;
    }

    @Override
    public Object get() {
        // Builds a new DashboardLoader on every call, pulling each dependency fresh from its
        // provider; nothing is cached here.
        return new DashboardLoader(this.accountProvider.get(), this.utilProvider.get(), this.featureProvider.get(), this.sessionProvider.get(), this.preferencesProvider.get());
    }
}
