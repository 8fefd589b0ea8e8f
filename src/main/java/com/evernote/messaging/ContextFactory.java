/*
 * Dagger factory whose get() builds a new TemplateApplier from the injected Context provider on
 * every call, typed only as Object.
 */
package com.evernote.messaging;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContextFactory implements Factory<Object> {

    private final Provider<Context> contextProvider;

    public ContextFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        return new TemplateApplier(contextProvider.get());
    }
}
