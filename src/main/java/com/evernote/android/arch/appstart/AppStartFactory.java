package com.evernote.android.arch.appstart;

import android.content.Context;

public final class AppStartFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<AppProcess> appStartProvider;
    private final javax.inject.Provider<Context> contextProvider;

    public AppStartFactory(javax.inject.Provider<Context> providerSource, javax.inject.Provider<AppProcess> providerSource2) {
        this.contextProvider = providerSource;
        this.appStartProvider = providerSource2;
    }

    @Override
    public Object get() {
        return new AppStart(this.contextProvider.get(), this.appStartProvider.get());
    }
}
