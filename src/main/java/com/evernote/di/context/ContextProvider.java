package com.evernote.di.context;

import android.content.Context;

import app.inject.Factory;
import javax.inject.Provider;

/**
 * Each get call builds a new OkHttpClientFactory from the current Context.
 */
public final class ContextProvider implements Factory<OkHttpClientFactory> {
    private final Provider<Context> contextProvider;

    public ContextProvider(Provider<Context> provider) {
        this.contextProvider = provider;
    }

    @Override
    public OkHttpClientFactory get() {
        return new OkHttpClientFactory(this.contextProvider.get());
    }
}
