package com.evernote.di.context;

import android.content.Context;

import app.inject.Factory;
import javax.inject.Provider;

/**
 * Each get call builds a new Interceptor from the current Context.
 */
public final class ContextProvider implements Factory<Interceptor> {
    private final Provider<Context> contextProvider;

    public ContextProvider(Provider<Context> provider) {
        this.contextProvider = provider;
    }

    @Override
    public Interceptor get() {
        return new Interceptor(this.contextProvider.get());
    }
}
