package com.evernote.ui.workspace.detail;

import com.evernote.android.arch.common.clock.Clock;
import com.evernote.android.arch.common.clock.IdGenerator;
import com.evernote.client.AccountManager;
import com.evernote.util.AuthCookieManager;
import com.evernote.util.Features;

public final class WorkspaceDetailProviderFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<AccountManager> accountProvider;
    private final javax.inject.Provider<AuthCookieManager> utilProvider;
    private final javax.inject.Provider<Features> preferencesProvider;
    private final javax.inject.Provider<IdGenerator> sessionProvider;
    private final javax.inject.Provider<Clock> featureProvider;

    /**
     * Constructor argument order differs from field order: the third argument is the Clock and the
     * fifth the Features; callers must pass them in this positional order.
     */
    public WorkspaceDetailProviderFactory(javax.inject.Provider<AccountManager> providerSource, javax.inject.Provider<AuthCookieManager> providerSource2, javax.inject.Provider<Clock> providerSource3, javax.inject.Provider<IdGenerator> providerSource4, javax.inject.Provider<Features> providerSource5) {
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
