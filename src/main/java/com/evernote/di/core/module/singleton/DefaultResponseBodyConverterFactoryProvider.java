/*
 * Supplies a new DefaultResponseBodyConverterFactory on every get call; the provider itself holds
 * no state, so all callers share the single instance from getInstance.
 */
package com.evernote.di.core.module.singleton;

import app.inject.Factory;

public final class DefaultResponseBodyConverterFactoryProvider implements Factory<DefaultResponseBodyConverterFactory> {
    private static final DefaultResponseBodyConverterFactoryProvider INSTANCE = new DefaultResponseBodyConverterFactoryProvider();

    public static DefaultResponseBodyConverterFactoryProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public DefaultResponseBodyConverterFactory get() {
        return new DefaultResponseBodyConverterFactory();
    }
}
