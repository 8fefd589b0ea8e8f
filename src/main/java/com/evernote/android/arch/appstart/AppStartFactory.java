/*
 * Builds an AppStart from the injected Context and AppProcess providers, and asks each provider
 * afresh on every get() call.
 */
package com.evernote.android.arch.appstart;

import android.content.Context;

public final class AppStartFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<AppProcess> processProvider;
    private final javax.inject.Provider<Context> contextProvider;

    /**
     * The context provider comes first here, and AppStart receives the context first and the
     * process second.
     */
    public AppStartFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AppProcess> processProvider) {
        this.contextProvider = contextProvider;
        this.processProvider = processProvider;
    }

    @Override
    public Object get() {
        return new AppStart(this.contextProvider.get(), this.processProvider.get());
    }
}
