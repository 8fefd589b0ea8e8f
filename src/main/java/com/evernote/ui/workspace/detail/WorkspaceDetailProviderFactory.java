/*
 * Dagger factory that builds a fresh DashboardLoader on every get() call, pulling the account
 * manager, auth cookie manager, clock, id generator and feature flags from their providers at that
 * moment. The factory caches nothing, so each request gets a new loader built from whatever
 * instances the providers hand out.
 */
package com.evernote.ui.workspace.detail;

import com.evernote.android.arch.common.clock.Clock;
import com.evernote.android.arch.common.clock.IdGenerator;
import com.evernote.client.AccountManager;
import com.evernote.util.AuthCookieManager;
import com.evernote.util.Features;

public final class WorkspaceDetailProviderFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<AccountManager> accountProvider;
    private final javax.inject.Provider<AuthCookieManager> authCookieManagerProvider;
    private final javax.inject.Provider<Features> featuresProvider;
    private final javax.inject.Provider<IdGenerator> idGeneratorProvider;
    private final javax.inject.Provider<Clock> clockProvider;

    /**
     * Arguments are matched by position, and the order differs from the field list above: the
     * clock comes third, the id generator fourth and the feature flags last.
     */
    public WorkspaceDetailProviderFactory(javax.inject.Provider<AccountManager> accountProvider, javax.inject.Provider<AuthCookieManager> authCookieManagerProvider, javax.inject.Provider<Clock> clockProvider, javax.inject.Provider<IdGenerator> idGeneratorProvider, javax.inject.Provider<Features> featuresProvider) {
        this.accountProvider = accountProvider;
        this.authCookieManagerProvider = authCookieManagerProvider;
        this.clockProvider = clockProvider;
        this.idGeneratorProvider = idGeneratorProvider;
        this.featuresProvider = featuresProvider;
    }

    @Override
    public Object get() {
        // Arguments go to DashboardLoader in the order account, cookies, clock, id generator,
        // features, which must match that constructor's parameter order.
        return new DashboardLoader(this.accountProvider.get(), this.authCookieManagerProvider.get(), this.clockProvider.get(), this.idGeneratorProvider.get(), this.featuresProvider.get());
    }
}
